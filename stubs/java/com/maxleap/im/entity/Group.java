// Stand-in for the MaxLeap IM SDK (not served): an IM group, as the stand-in backend keeps it under im/groups.
package com.maxleap.im.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Group {

    private final JSONObject record;

    public Group(JSONObject record) {
        this.record = record;
    }

    public String getId() {
        return record.optString("objectId");
    }

    public String getOwner() {
        return record.optString("owner");
    }

    public List<String> getMembers() {
        List<String> members = new ArrayList<>();
        JSONArray array = record.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(array.optString(i));
        }
        return members;
    }

    /** The group's own attributes, such as "name" and "url" (its picture). */
    public JSONObject getAttributes() {
        return record.optJSONObject("attributes");
    }
}
