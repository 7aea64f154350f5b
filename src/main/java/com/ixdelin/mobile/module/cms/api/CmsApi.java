/*
 * Wraps a Retrofit service built by CommonLibApp in callback methods, each enqueuing one call and
 * adapting its answer with toCallback from ApiCallbacks. Member-specific calls read the signed-in
 * member's id from UserManager at the moment of the call, so they follow sign-in changes without a
 * new instance. Query filters are sent as JSON text in the where parameter, and lists come back
 * wrapped in Page.
 */
package com.ixdelin.mobile.module.cms.api;

import com.ixdelin.mobile.module.cms.models.AllCategories;
import com.ixdelin.mobile.module.cms.models.CategoryData;
import com.ixdelin.mobile.module.cms.models.CmsTypeList;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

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
 * Article categories, the signed-in member's own category order, article lists and favorite
 * articles, on the cms Retrofit instance.
 */
public class CmsApi extends ApiCallbacks {

    interface Service {
        @GET("cmsType")
        Call<CmsTypeList> getCmsTypes(@Query("skip") int skip, @Query("limit") int limit, @Query("order") String order);

        @GET("cmsType/mine")
        Call<AllCategories> getAllCategories(@Query("memberId") String memberId);

        @PUT("cmsType/mine")
        Call<ResponseBody> updateMyCategories(@Query("memberId") String memberId, @Body CategoryData data);

        @GET("cms/client")
        Call<Page<Cms>> getArticles(@Query("where") String where, @Query("order") String order, @Query("skip") int skip, @Query("limit") int limit);

        @GET("mems/{memberId}/cmsFavors")
        Call<Page<Favor>> getFavors(@Path("memberId") String memberId, @Query("where") String where);

        @POST("mems/{memberId}/cmsFavors")
        Call<Favor> favor(@Path("memberId") String memberId, @Body Favor favor);

        @DELETE("mems/{memberId}/cmsFavors/{id}")
        Call<ResponseBody> unfavor(@Path("memberId") String memberId, @Path("id") String id);
    }

    /** One page of a list answer. */
    public static class Page<T> {
        /**
         * Has no setter, so only deserialization fills it, and it stays null if the answer lacks
         * results.
         */
        private List<T> results;

        public List<T> getResults() {
            return results;
        }
    }

    /** A favorite article of the member, with the title it had when it was saved. */
    public static class Favor {
        /**
         * objectId stays null in a Favor built here; the server assigns it, and the answer to
         * favor carries it back.
         */
        private String objectId;
        private String cmsId;
        private String title;

        public Favor(Cms cms) {
            cmsId = cms.getObjectId();
            title = cms.getTitle();
        }

        public String getObjectId() {
            return objectId;
        }

        public String getCmsId() {
            return cmsId;
        }

        public String getTitle() {
            return title;
        }
    }

    private static CmsApi instance;
    private final Service service;

    private CmsApi() {
        service = CommonLibApp.getInstance().getCmsService(Service.class);
    }

    public static CmsApi getInstance() {
        if (instance == null) {
            instance = new CmsApi();
        }
        return instance;
    }

    private static String memberId() {
        return UserManager.getInstance().getUserId(CommonLibApp.getInstance());
    }

    public void getCmsTypes(int skip, int limit, String order, ApiCallback<CmsTypeList> callback) {
        service.getCmsTypes(skip, limit, order).enqueue(toCallback(callback));
    }

    public void getAllCategories(ApiCallback<AllCategories> callback) {
        service.getAllCategories(memberId()).enqueue(toCallback(callback));
    }

    public void updateMyCategories(CategoryData data, ApiCallback<ResponseBody> callback) {
        service.updateMyCategories(memberId(), data).enqueue(toCallback(callback));
    }

    /** Newest first; typeId "" lists every category (the index page), keyword filters by title. */
    public void getArticles(String typeId, String keyword, int skip, ApiCallback<Page<Cms>> callback) {
        // For typeId t1 and keyword news the filter becomes
        // {"typeId":"t1","title":{"$like":"%news%"}}; with an empty typeId and a null keyword it
        // is {}.
        JSONObject where = new JSONObject();
        try {
            if (typeId != null && typeId.length() > 0) {
                where.put("typeId", typeId);
            }
            // An empty keyword still adds a title condition of %%; only null leaves it out.
            if (keyword != null) {
                where.put("title", new JSONObject().put("$like", "%" + keyword + "%"));
            }
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither occurs here.
            throw new IllegalStateException(e);
        }
        // Always newest first, 20 per page; skip is the count of articles already loaded, for
        // example 40 for the third page.
        service.getArticles(where.toString(), "-createdAt", skip, 20).enqueue(toCallback(callback));
    }

    /** The member's favorites, or only the one of this article when cmsId is given. */
    public void getFavors(String cmsId, ApiCallback<Page<Favor>> callback) {
        // JSONObject.quote escapes the id, so the result stays valid JSON such as {"cmsId":"a1"};
        // a null cmsId leaves the where parameter out, and all favorites are listed.
        String where = cmsId == null ? null : "{\"cmsId\":" + JSONObject.quote(cmsId) + "}";
        service.getFavors(memberId(), where).enqueue(toCallback(callback));
    }

    public void favor(Cms cms, ApiCallback<Favor> callback) {
        service.favor(memberId(), new Favor(cms)).enqueue(toCallback(callback));
    }

    public void unfavor(String favorId, ApiCallback<ResponseBody> callback) {
        // Deletes by the favorite record id, not by the article id.
        service.unfavor(memberId(), favorId).enqueue(toCallback(callback));
    }
}
