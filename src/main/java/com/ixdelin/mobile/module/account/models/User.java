package com.ixdelin.mobile.module.account.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in member, as answered by GET mems/{memberId} and kept as JSON by UserManager.
 * Serializable, so it can travel in an intent extra.
 */
public class User implements Serializable {
    private String id;
    private String phone;
    @SerializedName("nickName")
    private String nickname;
    private String icon;
    private int levelId;
    private String levelName;

    /**
     * Reads a member from its stored JSON. Returns null when there is none, or when it does not
     * parse.
     */
    public static User jsonToUser(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json.toString(), User.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getLevelName() {
        return levelName;
    }
}
