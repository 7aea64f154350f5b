/*
 * Runs WeChat app payments through shared static state. initWechat creates the IWXAPI, and
 * startWechatPay creates a bill via PayRequest2. The returned data then goes either to the WeChat
 * SDK or, with split settlement, to the Mallbook client. handleWechatIntent and
 * handleWechatResultIntent feed returning intents to eventHandler, which reports the final result
 * to the static listener. So initWechat must run before payments or intents are handled, and only
 * the most recent caller's callback gets the outcome.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mallbook.pay.sdk.MallbookPayClient;
import com.mallbook.pay.sdk.MallbookPayRequest;
import com.maxleap.MLIapTransaction;
import com.maxleap.MLLog;
import com.maxleap.exception.MLException;
import com.maxleap.utils.Validator;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPay {
    static IWXAPI api;
    static PayCallback listener;
    static String billId;
    /**
     * Reached only through api.handleIntent, and responses other than pay responses are ignored.
     */
    static IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp resp) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                int errCode = resp.errCode;
                MLLog.i("IWXAPIEventHandler code is " + errCode);
                // Maps the SDK code to a result string: 0 succeeds with "0", -2 reports "-2" as a
                // user cancellation, and any other code reports "-1" as a failure. Placing default
                // before case -2 does not change which label -2 matches.
                switch (errCode) {
                    case 0:
                        listener.notifyResult("0", null);
                        break;
                    default:
                        listener.notifyResult("-1", new MLException(-1, "支付失败"));
                        break;
                    case -2:
                        listener.notifyResult("-2", new MLException(-2, "用户取消"));
                }
            }
        }
    };

    public static void initWechat(Context context, String appID) {
        Validator.assertNotNull(context, "Context");
        Validator.assertNotNull(appID, "App id");
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, appID, true);
        api.registerApp(appID);
    }

    public static void startWechatPay(final Activity activity, String subject, int totalFee, String billNum, Integer billTimeout, Map<String, String> extras, final boolean useSubSettle, final ArrayList<PayRequest.MallOrder> mallOrders, final PayCallback callback) {
        if (totalFee < 0) {
            callback.notifyResult(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }
        listener = callback;
        // supportAliOpenApi is passed as false, so the body always carries it for WeChat.
        PayConfig.executor.execute(new PayRequest2(MLIapTransaction.PaySource.WECHAT_APP, Boolean.valueOf(false), activity, billNum, billTimeout, extras, callback, subject, totalFee, useSubSettle, mallOrders,
                new PayCallback2() {
                    @Override
                    public void onSuccess(PayRequest2 request, String billId, JSONObject result) throws JSONException, MLException {
                        // Stored in the static billId before any payment screen starts.
                        WechatPay.billId = billId;
                        PayReq req = new PayReq();
                        String code = null;
                        // With split settlement the reply only needs mallbookPayCode. Otherwise
                        // every PayReq field must be present, and a missing one throws
                        // JSONException, which run() reports as a failure.
                        if (useSubSettle) {
                            code = result.getString("mallbookPayCode");
                        } else {
                            req.appId = result.getString("appid");
                            req.partnerId = result.getString("partnerid");
                            req.prepayId = result.getString("prepayid");
                            req.packageValue = result.getString("package");
                            req.nonceStr = result.getString("noncestr");
                            req.timeStamp = result.getString("timestamp");
                            req.sign = result.getString("sign");
                        }
                        // api is checked only here. Without initWechat the bill is still created
                        // on the server, but the payment fails with a PayException, even on the
                        // Mallbook path, which does not use api.
                        if (api != null) {
                            if (useSubSettle) {
                                MallbookPayRequest mallbookPayRequest = new MallbookPayRequest();
                                mallbookPayRequest.type = "01";
                                mallbookPayRequest.code = code;
                                MallbookPayClient.create(activity).pay(mallbookPayRequest);
                            } else {
                                api.sendReq(req);
                            }
                        } else {
                            notifyFailure(callback, null, new PayException(-1, "WechatPayUtils is not initialized."));
                        }
                    }
                }));
    }

    public static void handleWechatIntent(Intent intent) {
        // Expects initWechat to have run so that api is set.
        api.handleIntent(intent, eventHandler);
    }

    public static void handleWechatResultIntent(Intent intent) {
        // Handles the intent the same way as handleWechatIntent, and both feed eventHandler.
        api.handleIntent(intent, eventHandler);
    }
}
