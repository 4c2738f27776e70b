/*
 * Holds a file message's display name together with its ChatFile; both are set once in the
 * constructor and never change.
 */
package com.minonix.iportal.db.msg.content.obj;

/**
 * A file message: its name and file.
 */
public class ChatDocument {

    private final String name;
    private final ChatFile file;

    public ChatDocument(String name, ChatFile file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public ChatFile getFile() {
        return file;
    }
}
