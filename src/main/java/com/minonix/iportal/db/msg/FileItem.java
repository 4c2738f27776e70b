package com.minonix.iportal.db.msg;

import com.minonix.iportal.db.msg.content.obj.ChatDocument;

/**
 * One file in the message-file list.
 */
public class FileItem {

    private final String fileType;
    private final ChatDocument chatDocument;
    private final long timeStamp;
    private final String fileSize;

    /**
     * @param fileType FileUtil.PICTURE_FILE_TYPE for a picture, else the file's format
     * @param timeStamp last change, in milliseconds since the epoch
     * @param fileSize the size as text
     */
    public FileItem(String fileType, ChatDocument chatDocument, long timeStamp, String fileSize) {
        this.fileType = fileType;
        this.chatDocument = chatDocument;
        this.timeStamp = timeStamp;
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public ChatDocument getChatDocument() {
        return chatDocument;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getFileSize() {
        return fileSize;
    }
}
