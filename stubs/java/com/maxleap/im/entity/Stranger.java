// Stand-in for the MaxLeap IM SDK (not served): someone the user talked with without being friends (customer service).
package com.maxleap.im.entity;

public class Stranger {

    private final String id;
    private final MessageHistory messageHistory;

    public Stranger(String id, MessageHistory messageHistory) {
        this.id = id;
        this.messageHistory = messageHistory;
    }

    public String getId() {
        return id;
    }

    /** The last message exchanged, or null. */
    public MessageHistory getMessageHistory() {
        return messageHistory;
    }
}
