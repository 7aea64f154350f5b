package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in member. The member record is kept as JSON in the preferences file "user" (key
 * "user_json"), as the platform answers it plus "sessionToken"; the id is its "id" field. No
 * record means nobody is signed in.
 */
public class UserManager {

    private static final String FILE = "user";
    private static final String KEY_USER_JSON = "user_json";

    private static UserManager instance;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * The stored member record, or null when nobody is signed in or the record is unreadable.
     */
    public JSONObject getUserJson(Context context) {
        String json = PrefUtil.getString(context, FILE, KEY_USER_JSON, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The session token, "" when signed out (it goes into a request header, which takes no null).
     */
    public String getToken(Context context) {
        JSONObject user = getUserJson(context);
        return user == null ? "" : user.optString("sessionToken", "");
    }

    public String getSessionToken(Context context) {
        return getToken(context);
    }

    public String getUserId(Context context) {
        JSONObject user = getUserJson(context);
        return user == null ? null : user.optString("id", null);
    }

    public boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    /**
     * A top-level field of the member record, e.g. "levelExpireAt"; numbers come back as Integer
     * or Long as their size needs. Null when absent or signed out.
     */
    public Object getSetting(Context context, String key) {
        JSONObject user = getUserJson(context);
        return user == null ? null : user.opt(key);
    }

    /**
     * Forgets the member record and with it the session token.
     */
    public void clearSession(Context context) {
        PrefUtil.remove(context, FILE, KEY_USER_JSON);
    }

    public void logout(Context context) {
        clearSession(context);
    }
}
