// Stand-in for the MaxLeap social SDK "Hermes" (not served): one member's relation to another (friend, blacklisted).
package com.maxleap.social.entity;

import org.json.JSONObject;

public class Relation {

    private final String objectId;
    private final boolean black;

    Relation(JSONObject json) {
        objectId = json.optString("objectId");
        black = json.optBoolean("black");
    }

    public static Relation fromJson(JSONObject json) {
        return json == null ? null : new Relation(json);
    }

    public String getObjectId() {
        return objectId;
    }

    public boolean isBlack() {
        return black;
    }
}
