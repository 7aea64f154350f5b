// Stand-in for the MaxLeap IM SDK (not served): a friend of the logged-in IM client (im/clients/{id}/friends).
package com.maxleap.im.entity;

public class Friend {

    private final String id;

    public Friend(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
