package com.minonix.iportal.db.msg.content.obj;

import java.io.Serializable;

/**
 * The file of a file message: size in bytes, format (the extension) and local path.
 */
public class ChatFile implements Serializable {

    private final long size;
    private final String format;
    private final String path;

    public ChatFile(long size, String format, String path) {
        this.size = size;
        this.format = format;
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public String getFormat() {
        return format;
    }

    public String getPath() {
        return path;
    }
}
