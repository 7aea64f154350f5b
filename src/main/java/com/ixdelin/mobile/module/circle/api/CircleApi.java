package com.ixdelin.mobile.module.circle.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;

import com.ixdelin.mobile.module.circle.models.Relation;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The moments the app's server lists (from the Hermes posts, with each author's name and picture),
 * one moment with its likes and comments, a member's contacts (Hermes relations) and the comments
 * written to him, and what he sets on them (remark names, his moments' background).
 */
public class CircleApi extends ApiCallbacks {

    /** Moments per page. */
    public static final int PAGE_SIZE = 20;

    interface Service {
        @GET("hermes/circles")
        Call<ResponseBody> getCircles(@Query("skip") int skip, @Query("limit") int limit);

        @GET("hermes/circles")
        Call<ResponseBody> getCircles(@Query("where") String where, @Query("skip") int skip, @Query("limit") int limit);

        @GET("hermes/circles/{id}")
        Call<ResponseBody> getCircle(@Path("id") String id, @Query("userId") String userId, @Query("friendCircle") boolean friendCircle);

        @GET("hermes/comments")
        Call<ResponseBody> getComments(@Query("where") String where, @Query("order") String order, @Query("skip") int skip, @Query("limit") int limit);

        @GET("hermes/relations")
        Call<MaxResponse<Relation>> getRelations(@Query("where") String where);

        @PUT("hermes/relation/{userId}/{followerId}")
        Call<ResponseBody> updateRelation(@Path("userId") String userId, @Path("followerId") String followerId, @Body Object body);

        @DELETE("hermes/relation/{userId}/{followerId}")
        Call<ResponseBody> deleteRelation(@Path("userId") String userId, @Path("followerId") String followerId);

        @PUT("mems/{id}")
        Call<ResponseBody> updateMember(@Path("id") String id, @Body Object body);
    }

    private static CircleApi instance;
    private final Service service;

    private CircleApi() {
        service = CommonLibApp.getInstance().getApiService(Service.class);
    }

    public static CircleApi getInstance() {
        if (instance == null) {
            instance = new CircleApi();
        }
        return instance;
    }

    /** Page (from 0) of everyone's moments, newest first, as JSON for CircleJsonParser. */
    public void getCircles(int page, ApiCallback<ResponseBody> callback) {
        service.getCircles(page * PAGE_SIZE, PAGE_SIZE).enqueue(toCallback(callback));
    }

    /** One moment as JSON for CircleJsonParser.parseCircle, with the viewer's remark names. */
    public void getCircleDetail(String userId, String circleId, boolean friendCircle, ApiCallback callback) {
        service.getCircle(circleId, userId, friendCircle).enqueue(toCallback(callback));
    }

    /** The member's own moments (only those for friends when friendCircle), pages from page on. */
    public void getUserCircles(String userId, int page, int pages, boolean friendCircle, ApiCallback callback) {
        JSONObject where = where("userId", userId);
        try {
            if (friendCircle) {
                where.put("friendCircle", true);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        service.getCircles(where.toString(), page * PAGE_SIZE, pages * PAGE_SIZE).enqueue(toCallback(callback));
    }

    /** The members userId follows, each as followerUser. */
    public void getContracts(String userId, ApiCallback callback) {
        service.getRelations(where("userId", userId).toString()).enqueue(toCallback(callback));
    }

    /** Page (from 0) of the comments written to userId, newest first, as JSON for CircleJsonParser. */
    public void getMyComments(String userId, int page, ApiCallback callback) {
        JSONObject where = where("toUserId", userId);
        try {
            where.put("zan", false).put("userId", new JSONObject().put("$ne", userId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        service.getComments(where.toString(), "-createdAt", page * PAGE_SIZE, PAGE_SIZE).enqueue(toCallback(callback));
    }

    public void setRemarkName(String userId, String followerId, String remarkName, ApiCallback<ResponseBody> callback) {
        service.updateRelation(userId, followerId, Collections.singletonMap("remarkName", remarkName)).enqueue(toCallback(callback));
    }

    public void deleteRelation(String userId, String followerId, ApiCallback<ResponseBody> callback) {
        service.deleteRelation(userId, followerId).enqueue(toCallback(callback));
    }

    public void updateBackground(String userId, String url, ApiCallback callback) {
        service.updateMember(userId, Collections.singletonMap("background", url)).enqueue(toCallback(callback));
    }

    private static JSONObject where(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
