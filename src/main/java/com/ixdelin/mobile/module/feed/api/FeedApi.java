package com.ixdelin.mobile.module.feed.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.FeedBean;
import com.ixdelin.mobile.module.feed.models.Image;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.Subject;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Feed topics and posts (all, of the members one follows, near a place), the feed's settings, and
 * sending a post; a post's detail, its likes, favorites and comments, and deleting it.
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

        @GET("feed/post/list")
        Call<MaxResponse<PostDetail>> getPostList(@Query("postId") String postId, @Query("type") int type, @Query("authorId") String authorId,
                                                  @Query("subjectId") String subjectId, @Query("skip") int skip, @Query("limit") int limit);

        @GET("feed/post/favor")
        Call<MaxResponse<PostDetail>> getFavorPosts(@Query("skip") int skip, @Query("limit") int limit);

        @GET("feed/post/{objectId}/detail")
        Call<PostDetail> getPostDetail(@Path("objectId") String postId, @Query("commentLimit") int commentLimit, @Query("replyLimit") int replyLimit);

        /** mark is "like" or "favor". */
        @POST("feed/post/{objectId}/{mark}")
        Call<ResponseBody> mark(@Path("objectId") String postId, @Path("mark") String mark);

        @DELETE("feed/post/{objectId}/{mark}")
        Call<ResponseBody> unmark(@Path("objectId") String postId, @Path("mark") String mark);

        @DELETE("feed/post/{objectId}")
        Call<ResponseBody> deletePost(@Path("objectId") String postId);

        @POST("feed/post/{objectId}/comments")
        Call<Comment> postComment(@Path("objectId") String postId, @Body Comment comment);

        @GET("feed/post/{objectId}/comments")
        Call<MaxResponse<Comment>> getComments(@Path("objectId") String postId, @Query("order") String order,
                                               @Query("skip") int skip, @Query("limit") int limit, @Query("replyLimit") int replyLimit);

        /** A record of a member watching a post, from startTime until it is closed with endTime. */
        @POST("feed/view")
        Call<ResponseBody> openView(@Body JsonObject view);

        @PUT("feed/view/{objectId}")
        Call<ResponseBody> closeView(@Path("objectId") String objectId, @Body JsonObject view);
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

    /**
     * Posts to swipe through, newest first, starting at postId when given: of type 1 (pictures) or
     * 2 (videos), of one author and of one topic (themeId) when given.
     */
    public void getPostList(String postId, int type, String authorId, String themeId, int skip, int limit, ApiCallback<MaxResponse<PostDetail>> callback) {
        service.getPostList(postId, type, authorId, themeId, skip, limit).enqueue(toCallback(callback));
    }

    /** Video posts to swipe through. */
    public void getPostList(String postId, String authorId, int skip, int limit, ApiCallback<MaxResponse<PostDetail>> callback) {
        getPostList(postId, 2, authorId, null, skip, limit, callback);
    }

    /** The post with its counts, the member's like and favorite, its newest comments and their first replies. */
    public void getPostDetail(String postId, int commentLimit, int replyLimit, ApiCallback<PostDetail> callback) {
        service.getPostDetail(postId, commentLimit, replyLimit).enqueue(toCallback(callback));
    }

    public void likePost(String postId, ApiCallback<ResponseBody> callback) {
        service.mark(postId, "like").enqueue(toCallback(callback));
    }

    public void unlikePost(String postId, ApiCallback<ResponseBody> callback) {
        service.unmark(postId, "like").enqueue(toCallback(callback));
    }

    public void like(String postId, ApiCallback<ResponseBody> callback) {
        likePost(postId, callback);
    }

    public void unlike(String postId, ApiCallback<ResponseBody> callback) {
        unlikePost(postId, callback);
    }

    /** Newest comments of the post first, each with its first replyLimit replies. */
    public void getCommentList(String postId, int skip, int limit, int replyLimit, ApiCallback<MaxResponse<Comment>> callback) {
        service.getComments(postId, "-createdAt", skip, limit, replyLimit).enqueue(toCallback(callback));
    }

    /** Opens a record of userId watching the post; the answer carries its objectId. */
    public void requestResponseId(String userId, String postId, long startTime, ApiCallback<ResponseBody> callback) {
        JsonObject view = new JsonObject();
        view.addProperty("memberId", userId);
        view.addProperty("postId", postId);
        view.addProperty("startTime", startTime);
        service.openView(view).enqueue(toCallback(callback));
    }

    public void deleteResponse(String objectId, long endTime, ApiCallback<ResponseBody> callback) {
        JsonObject view = new JsonObject();
        view.addProperty("endTime", endTime);
        service.closeView(objectId, view).enqueue(toCallback(callback));
    }

    /** The posts the signed-in member keeps among his favourites (FavorActivity's feed tab). */
    public void getFavorPosts(int skip, int limit, ApiCallback<MaxResponse<PostDetail>> callback) {
        service.getFavorPosts(skip, limit).enqueue(toCallback(callback));
    }

    public void favorPost(String postId, ApiCallback<ResponseBody> callback) {
        service.mark(postId, "favor").enqueue(toCallback(callback));
    }

    public void unfavorPost(String postId, ApiCallback<ResponseBody> callback) {
        service.unmark(postId, "favor").enqueue(toCallback(callback));
    }

    public void deletePost(String postId, ApiCallback<ResponseBody> callback) {
        service.deletePost(postId).enqueue(toCallback(callback));
    }

    /** A comment on the post, or with commentId a reply to that comment (to replyUserId's reply when given). */
    public void postComment(String postId, String commentId, String replyUserId, String content, List<Image> images, ApiCallback<Comment> callback) {
        service.postComment(postId, new Comment(postId, commentId, replyUserId, content, images)).enqueue(toCallback(callback));
    }

    /** The same with the links of uploaded pictures. */
    public void postComment(String postId, String commentId, String replyUserId, String content, Collection<String> imageUrls, ApiCallback<Comment> callback) {
        List<Image> images = null;
        if (imageUrls != null) {
            images = new ArrayList<>();
            for (String url : imageUrls) {
                images.add(new Image(url));
            }
        }
        postComment(postId, commentId, replyUserId, content, images, callback);
    }
}
