package com.minonix.iportal.event;

/**
 * Posted after every change of the message-file selection, so that the totals shown are refreshed.
 */
public class MsgFilesSelectEvent {

    public final String message;

    public MsgFilesSelectEvent(String message) {
        this.message = message;
    }
}
