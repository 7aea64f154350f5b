package com.ixdelin.mobile.module.common.utils.cache.community;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.PrefUtil;

/**
 * The community pick-up point the member chose, kept in the preferences file "community": its id
 * and the point as JSON.
 */
public class CommunityCache {

    private static final String FILE = "community";
    private static CommunityCache instance;
    private final Context context;

    private CommunityCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CommunityCache getInstance(Context context) {
        if (instance == null) {
            instance = new CommunityCache(context);
        }
        return instance;
    }

    public String getCommunityId() {
        return PrefUtil.getString(context, FILE, "id", "");
    }

    public void setCommunityId(String id) {
        PrefUtil.putString(context, FILE, "id", id);
    }

    public String getCommunityJson() {
        return PrefUtil.getString(context, FILE, "json", "");
    }

    public void setCommunityJson(String json) {
        PrefUtil.putString(context, FILE, "json", json);
    }

    /**
     * No point chosen yet.
     */
    public boolean isCacheEmpty() {
        return getCommunityId().isEmpty();
    }
}
