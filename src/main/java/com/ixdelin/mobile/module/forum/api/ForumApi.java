/*
 * Wraps the forum endpoints in a lazily created singleton. Each public method builds a Retrofit
 * call from Service and enqueues it asynchronously; the response is passed to the caller's
 * ApiCallback through toCallback from ApiCallbacks. Follow state uses one path with GET, PUT and
 * DELETE to check, follow and unfollow. Those three calls always act for the member signed in at
 * the time of the call, while checkCanPost is given a member id by its caller.
 */
package com.ixdelin.mobile.module.forum.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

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
 * Forum boards: the board, whether the member follows it, following, whether he may post, and
 * the posts of a board.
 */
public class ForumApi extends ApiCallbacks {

    /**
     * Retrofit interface whose paths are relative to the base of the API service that CommonLibApp
     * builds.
     */
    interface Service {
        @GET("post/board/{boardId}")
        Call<Board> getBoard(@Path("boardId") String boardId);

        @GET("post/board/attention/{boardId}")
        Call<ResponseBody> checkBoardFollowed(@Path("boardId") String boardId, @Query("memberId") String memberId);

        @PUT("post/board/attention/{boardId}")
        Call<ResponseBody> followBoard(@Path("boardId") String boardId, @Query("memberId") String memberId);

        @DELETE("post/board/attention/{boardId}")
        Call<ResponseBody> unfollowBoard(@Path("boardId") String boardId, @Query("memberId") String memberId);

        @GET("post/canPost/{memberId}")
        Call<ResponseBody> checkCanPost(@Path("memberId") String memberId);

        /**
         * where is a JSON object as a string, such as {"boardId":"b1"}, and order is a comma list
         * of fields in which a leading '-' sorts newest or largest first.
         */
        @GET("posts")
        Call<MaxResponse<Post>> getPosts(@Query("where") String where, @Query("order") String order);

        /**
         * The Post is sent as the request body, and the stored post comes back as the answer.
         */
        @POST("posts")
        Call<Post> sendPost(@Body Post post);
    }

    /**
     * Created on first use by getInstance and kept for the rest of the process.
     */
    private static ForumApi instance;
    private final Service service;

    private ForumApi() {
        service = CommonLibApp.getInstance().getApiService(Service.class);
    }

    public static ForumApi getInstance() {
        if (instance == null) {
            instance = new ForumApi();
        }
        return instance;
    }

    /**
     * Looked up on every call, so the follow calls always use whoever is signed in at that moment.
     */
    private static String memberId() {
        return UserManager.getInstance().getUserId(CommonLibApp.getInstance());
    }

    public void getBoard(String boardId, ApiCallback<Board> callback) {
        service.getBoard(boardId).enqueue(toCallback(callback));
    }

    public void checkBoardFollowed(String boardId, ApiCallback<ResponseBody> callback) {
        service.checkBoardFollowed(boardId, memberId()).enqueue(toCallback(callback));
    }

    public void followBoard(String boardId, ApiCallback<ResponseBody> callback) {
        service.followBoard(boardId, memberId()).enqueue(toCallback(callback));
    }

    public void unfollowBoard(String boardId, ApiCallback<ResponseBody> callback) {
        service.unfollowBoard(boardId, memberId()).enqueue(toCallback(callback));
    }

    public void checkCanPost(String memberId, ApiCallback<ResponseBody> callback) {
        service.checkCanPost(memberId).enqueue(toCallback(callback));
    }

    /** Posts as a where clause selects them (board, theme), in the given order. */
    public void getPosts(String where, String order, ApiCallback<MaxResponse<Post>> callback) {
        service.getPosts(where, order).enqueue(toCallback(callback));
    }

    public void sendPost(Post post, ApiCallback<Post> callback) {
        service.sendPost(post).enqueue(toCallback(callback));
    }
}
