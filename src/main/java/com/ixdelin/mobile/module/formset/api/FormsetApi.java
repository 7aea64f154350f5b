/*
 * Declares the Retrofit endpoints for formsets: a paged list of the current user's submissions,
 * and the form-and-controls payload for one module, which is returned as an unparsed body.
 */
package com.ixdelin.mobile.module.formset.api;

import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FormsetApi {

    /**
     * "where" is marked encoded, so Retrofit sends it as given and callers must percent-encode it
     * themselves.
     */
    @GET("/1.0/formset/client/getMySubmit")
    Call<MaxResponse<FormsetInfo>> getFormsetList(@Query("skip") int skip,
                                                  @Query("limit") int limit,
                                                  @Query("order") String order,
                                                  @Query(value = "where", encoded = true) String where);

    @GET("/1.0/formset/getFormAndControls/{module}")
    Call<ResponseBody> getFormDetail(@Path("module") String module);

}
