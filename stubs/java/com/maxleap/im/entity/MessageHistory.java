// Stand-in for the MaxLeap IM SDK (not served): the last message of a conversation (time and content).
package com.maxleap.im.entity;

public class MessageHistory {

    private final long ts;
    private final Message.Content content;

    public MessageHistory(long ts, Message.Content content) {
        this.ts = ts;
        this.content = content;
    }

    public long getTs() {
        return ts;
    }

    public Message.Content getContent() {
        return content;
    }
}
