/*
 * Wraps one Retrofit endpoint that queries other members with a JSON where filter plus skip and
 * limit. The two lookup helpers build a filter of the form {field: {"$in": [...]}} and go through
 * queryMembers, which enqueues the call and adapts the answer with ApiCallbacks.toCallback. One
 * instance is created lazily and reused, holding the Retrofit service obtained from CommonLibApp.
 */
package com.ixdelin.mobile.module.im.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.im.models.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Looks up other members for the IM screens (GET mems/{userId}/queryForOther with a where clause).
 */
public class ImApiManager extends ApiCallbacks {

    /**
     * userId fills the path; where is sent as the query text, and skip and limit page the result.
     */
    interface ImApi {
        @GET("mems/{userId}/queryForOther")
        Call<MaxResponse<Member>> queryMembers(@Path("userId") String userId, @Query("where") String where,
                                               @Query("skip") int skip, @Query("limit") int limit);
    }

    private static ImApiManager instance;
    private final ImApi api;

    private ImApiManager() {
        api = CommonLibApp.getInstance().getApiService(ImApi.class);
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards.
     */
    public static ImApiManager getInstance() {
        if (instance == null) {
            instance = new ImApiManager();
        }
        return instance;
    }

    public void queryMembers(String ownId, String where, int skip, int limit, ApiCallback<MaxResponse<Member>> callback) {
        // enqueue runs the request asynchronously, and the callback gets the outcome through the
        // adapter from toCallback.
        api.queryMembers(ownId, where, skip, limit).enqueue(toCallback(callback));
    }

    public void getMembersByPhones(String ownId, List<String> phones, int skip, int limit, ApiCallback<MaxResponse<Member>> callback) {
        // Example: phones ["a", "b"] become where {"phone":{"$in":["a","b"]}}.
        queryMembers(ownId, in("phone", phones), skip, limit, callback);
    }

    public void getMembersByIds(String ownId, String[] ids, int skip, int limit, ApiCallback<MaxResponse<Member>> callback) {
        queryMembers(ownId, in("id", Arrays.asList(ids)), skip, limit, callback);
    }

    private static String in(String field, List<String> values) {
        try {
            return new JSONObject().put(field, new JSONObject().put("$in", new JSONArray(values))).toString();
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, which these fixed
            // keys and string values never produce, so the checked exception is rewrapped
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
