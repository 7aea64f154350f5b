package com.ixdelin.mobile.module.account.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sign-in through a third party: the code WeChat hands back after the member agreed is exchanged
 * with the server for a member session, which UserManager keeps.
 */
public class ThirdPartyLoginApi extends ApiCallbacks {
    private static ThirdPartyLoginApi instance;
    private final Service api;

    interface Service {
        /** Signs in (registering when new) the WeChat user of {code}; answers the member with his sessionToken. */
        @POST("mems/login/wechat")
        Call<ResponseBody> loginWithWechat(@Body RequestBody body);
    }

    private ThirdPartyLoginApi() {
        api = CommonLibApp.getInstance().getApiService(Service.class);
    }

    public static ThirdPartyLoginApi getInstance() {
        if (instance == null) {
            instance = new ThirdPartyLoginApi();
        }
        return instance;
    }

    public void setAuthCode(String code) {
        String body = new JSONObject(java.util.Collections.singletonMap("code", code)).toString();
        api.loginWithWechat(RequestBody.create(MediaType.parse("application/json"), body)).enqueue(toCallback(new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    UserManager.getInstance().saveUserInfo(CommonLibApp.getInstance(), new JSONObject(result.string()));
                    CommonLibApp.getInstance().initIm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(CommonLibApp.getInstance(), error);
            }
        }));
    }
}
