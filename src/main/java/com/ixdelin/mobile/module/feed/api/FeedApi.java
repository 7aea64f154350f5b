package com.ixdelin.mobile.module.feed.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.models.FeedBean;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.Subject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Feed topics and posts (all, of the members one follows, near a place), the feed's settings, and
 * sending a post.
 */
public class FeedApi extends ApiCallbacks {

    interface Service {
        @GET("feed/subject")
        Call<MaxResponse<Subject>> getSubjects(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

        @GET("feed/post")
        Call<MaxResponse<PostDetail>> getPosts(@Query("where") String where, @Query("order") String order,
                                               @Query("skip") int skip, @Query("limit") int limit);

        @GET("feed/post/follow/{memberId}")
        Call<MaxResponse<PostDetail>> getFollowPosts(@Path("memberId") String memberId, @Query("skip") int skip, @Query("limit") int limit);

        @GET("feed/post/nearby")
        Call<MaxResponse<PostDetail>> getNearbyPosts(@Query("latitude") double latitude, @Query("longitude") double longitude,
                                                     @Query("skip") int skip, @Query("limit") int limit);

        @GET("feed/setting")
        Call<Setting> getSetting();

        @POST("feed/post")
        Call<Subject> postFeed(@Body FeedBean feed);
    }

    private static FeedApi instance;
    private final Service service;

    private FeedApi() {
        service = CommonLibApp.getInstance().getApiService(Service.class);
    }

    public static FeedApi getInstance() {
        if (instance == null) {
            instance = new FeedApi();
        }
        return instance;
    }

    public void getSubjects(int skip, int limit, String order, ApiCallback<MaxResponse<Subject>> callback) {
        service.getSubjects(skip, limit, order).enqueue(toCallback(callback));
    }

    /** Newest posts first, of one topic when subjectId is given, whose text holds keyword when given. */
    public void getPosts(String subjectId, String keyword, int skip, int limit, ApiCallback<MaxResponse<PostDetail>> callback) {
        JSONObject where = new JSONObject();
        try {
            if (subjectId != null) {
                where.put("subjectId", subjectId);
            }
            if (keyword != null) {
                where.put("content", new JSONObject().put("$like", "%" + keyword + "%"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        service.getPosts(where.toString(), "-createdAt", skip, limit).enqueue(toCallback(callback));
    }

    /** Newest posts first of the members memberId follows. */
    public void getFollowPosts(String memberId, int skip, int limit, ApiCallback<MaxResponse<PostDetail>> callback) {
        service.getFollowPosts(memberId, skip, limit).enqueue(toCallback(callback));
    }

    /** Posts made near the place, nearest first. */
    public void getNearbyPosts(double latitude, double longitude, int skip, int limit, ApiCallback<MaxResponse<PostDetail>> callback) {
        service.getNearbyPosts(latitude, longitude, skip, limit).enqueue(toCallback(callback));
    }

    public void getSetting(ApiCallback<Setting> callback) {
        service.getSetting().enqueue(toCallback(callback));
    }

    public void postFeed(FeedBean feed, ApiCallback<Subject> callback) {
        service.postFeed(feed).enqueue(toCallback(callback));
    }
}
