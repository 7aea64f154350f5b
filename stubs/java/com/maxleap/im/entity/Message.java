// Stand-in for the MaxLeap IM SDK (not served): a chat message (sender, time, content, remark).
package com.maxleap.im.entity;

public class Message {

    private final From from;
    private final long ts;
    private final Content content;
    private final String remark;

    public Message(From from, long ts, Content content, String remark) {
        this.from = from;
        this.ts = ts;
        this.content = content;
        this.remark = remark;
    }

    public From getFrom() {
        return from;
    }

    /** Send time in milliseconds. */
    public long getTs() {
        return ts;
    }

    public Content getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    /** Who sent the message, and through which channel. */
    public static class From {
        public static final int FRIEND = 0;
        public static final int GROUP = 1;
        public static final int ROOM = 2;
        public static final int STRANGER = 3;

        private final int type;
        private final String id;
        private final String gid;

        public From(int type, String id, String gid) {
            this.type = type;
            this.id = id;
            this.gid = gid;
        }

        public boolean fromFriend() {
            return type == FRIEND;
        }

        public boolean fromGroup() {
            return type == GROUP;
        }

        public boolean fromRoom() {
            return type == ROOM;
        }

        public boolean fromStranger() {
            return type == STRANGER;
        }

        public String getId() {
            return id;
        }

        /** The group id, for group messages. */
        public String getGid() {
            return gid;
        }
    }

    /** The body text and its media type (0 text, 1 picture, 2 audio, 3 video, 4 file, 5/6 product). */
    public static class Content {
        private final int media;
        private final String body;

        public Content(int media, String body) {
            this.media = media;
            this.body = body;
        }

        public int getMedia() {
            return media;
        }

        public String getBody() {
            return body;
        }
    }
}
