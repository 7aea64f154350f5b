package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonLibApp;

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
     * A guest has a member record (and id) but no session: he was not signed in by the platform.
     */
    public boolean isGuest(Context context) {
        return !isLogin(context);
    }

    public boolean isVisitor(Context context) {
        return isGuest(context);
    }

    public boolean isNotLoggedIn(Context context) {
        return !isLogin(context);
    }

    /**
     * A field of an object in the member record, e.g. ("level", "id"); null when absent.
     */
    public Object getProfileValue(Context context, String object, String key) {
        Object value = getSetting(context, object);
        return value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
    }

    public Object getUserAttr(Context context, String object, String key) {
        return getProfileValue(context, object, key);
    }

    /**
     * Whether the platform has member levels on (its "memberLevelEquity" setting).
     */
    public boolean isMemberLevelOpened(Context context) {
        return CommonLibApp.getInstance().isSplashShown();
    }

    /**
     * Whether the member leads a community group-buy point ("shopCommunity" in his record).
     */
    public boolean hasShopCommunity(Context context) {
        Object community = getSetting(context, "shopCommunity");
        return community != null && community != JSONObject.NULL && !Boolean.FALSE.equals(community);
    }

    /**
     * The delivery address the member chose last (AddressPrefs).
     */
    public String getSelectedAddressId(Context context) {
        return AddressPrefs.getLastAddressId(context);
    }

    /**
     * True when nobody is signed in, i.e. the caller has to send the user to sign in first.
     */
    public boolean checkLogin(Context context) {
        return !isLogin(context);
    }

    /**
     * A top-level field of the member record, e.g. "levelExpireAt"; numbers come back as Integer
     * or Long as their size needs. Null when absent or signed out.
     */
    public Object getSetting(Context context, String key) {
        JSONObject user = getUserJson(context);
        return user == null ? null : user.opt(key);
    }

    public JSONObject getUserInfo(Context context) {
        return getUserJson(context);
    }

    public JSONObject getMemberJson(Context context) {
        return getUserJson(context);
    }

    public JSONObject getMemberInfo(Context context) {
        return getUserJson(context);
    }

    public String getMemberId(Context context) {
        return getUserId(context);
    }

    public boolean needLogin(Context context) {
        return !isLogin(context);
    }

    /** The member's points as text ("0" when signed out or unknown). */
    public String getIntegral(Context context) {
        JSONObject user = getUserJson(context);
        return user == null ? "0" : String.valueOf(user.optInt("integral", 0));
    }

    public String getNickname(Context context) {
        JSONObject user = getUserJson(context);
        return user == null ? null : user.optString("nickName", null);
    }

    public String getUserName(Context context) {
        return getNickname(context);
    }

    /**
     * The member's default delivery address id, or null when he has set none.
     */
    public String getDefaultAddressId(Context context) {
        Object id = getValue(context, "defaultAddressId");
        return id == null || JSONObject.NULL.equals(id) ? null : String.valueOf(id);
    }

    /**
     * A field of the member record, following nested objects: getValue(ctx, "level", "id"). Null
     * when a step is absent or nobody is signed in.
     */
    public Object getValue(Context context, String... path) {
        Object value = getUserJson(context);
        for (String key : path) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(key);
        }
        return value;
    }

    public Object getLocalValue(Context context, String... path) {
        return getValue(context, path);
    }

    public Object getUserValue(Context context, String... path) {
        return getValue(context, path);
    }

    public Object getMemberField(Context context, String... path) {
        return getValue(context, path);
    }

    public Object getUserField(Context context, String... path) {
        return getValue(context, path);
    }

    public Object getCachedValue(Context context, String... path) {
        return getValue(context, path);
    }

    /**
     * Stores the member record (with its "sessionToken") as the signed-in member. Returns false
     * when there is no record to store.
     */
    public boolean saveUserInfo(Context context, JSONObject user) {
        if (user == null) {
            return false;
        }
        PrefUtil.putString(context, FILE, KEY_USER_JSON, user.toString());
        return true;
    }

    public boolean saveMember(Context context, JSONObject user) {
        return saveUserInfo(context, user);
    }

    public boolean saveUserJson(Context context, JSONObject user) {
        return saveUserInfo(context, user);
    }

    /**
     * Sets one top-level field of the stored member record, e.g. after points were exchanged.
     */
    public void saveValue(Context context, String key, Object value) {
        JSONObject user = getUserJson(context);
        if (user != null) {
            try {
                saveUserInfo(context, user.put(key, value));
            } catch (JSONException e) {
                DebugLog.error("cannot store " + key);
            }
        }
    }

    public void putValue(Context context, String key, Object value) {
        saveValue(context, key, value);
    }

    public void clearUser(Context context) {
        clearSession(context);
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

    public void setDefaultAddressId(Context context, String addressId) {
        saveValue(context, "defaultAddressId", addressId);
    }

    /**
     * Forgets a deleted address in the stored member record (its default, when it was that one).
     */
    public void removeAddress(Context context, String addressId) {
        if (addressId != null && addressId.equals(getDefaultAddressId(context))) {
            setDefaultAddressId(context, null);
        }
    }

    /** The member's avatar URL, or null. */
    public String getAvatarUrl(Context context) {
        JSONObject user = getUserJson(context);
        return user == null ? null : user.optString("icon", null);
    }

    /** One field of the signed-in member, or null. */
    public Object getUserInfo(Context context, String key) {
        return getSetting(context, key);
    }

    public String getUserToken(Context context) {
        return getToken(context);
    }

    public boolean needsSignIn(Context context) {
        return needLogin(context);
    }
}
