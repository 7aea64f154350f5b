/*
 * Runnable that creates a payment bill on the server. run() builds a JSON body with buildParams,
 * sends it to pay/bill under PayConfig's API URL with RequestHeaders, and passes the parsed reply
 * to a PayCallback2. A reply with code zero goes to callback.onSuccess, where the channel
 * callbacks in this package open their payment screen. Error replies and thrown MLException or
 * JSONException go to callback.notifyFailure with the PayCallback listener. Subclasses change the
 * body by overriding buildParams, and callers in this package run instances on PayConfig.executor,
 * so run() blocks on the network.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.maxleap.MLClient;
import com.maxleap.MLIapTransaction;
import com.maxleap.MLLog;
import com.maxleap.MLRequest;
import com.maxleap.MLResponse;
import com.maxleap.MaxLeap;
import com.maxleap.exception.MLException;
import com.maxleap.utils.JSONBuilder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest2 implements Runnable {
    protected MLIapTransaction.PaySource paySource;
    protected Boolean supportAliOpenApi;
    protected String billNum;
    protected Integer billTimeout;
    protected PayCallback2 callback;
    protected Map<String, String> extras;
    protected PayCallback listener;
    protected String subject;
    protected int totalFee;

    /**
     * Read only by buildParams when useSubSettle is true, and each entry is serialized with
     * toJson.
     */
    protected ArrayList<PayRequest.MallOrder> subOrders;
    protected Boolean useSubSettle;
    protected Activity activity;

    /**
     * Shorthand without split settlement: supportAliOpenApi stays null, so it is left out of the
     * body; useSubSettle is false and subOrders is null.
     */
    public PayRequest2(MLIapTransaction.PaySource paySource, Activity activity, String billNum, Integer billTimeout, Map<String, String> extras, PayCallback listener, String subject, int totalFee, PayCallback2 callback) {
        this(paySource, null, activity, billNum, billTimeout, extras, listener, subject, totalFee, false, null, callback);
    }


    public PayRequest2(MLIapTransaction.PaySource paySource, Boolean supportAliOpenApi, Activity activity, String billNum, Integer billTimeout, Map<String, String> extras, PayCallback listener, String subject, int totalFee, boolean useSubSettle, ArrayList<PayRequest.MallOrder> subOrders, PayCallback2 callback) {
        this.paySource = paySource;
        this.supportAliOpenApi = supportAliOpenApi;
        this.billNum = billNum;
        this.billTimeout = billTimeout;
        this.callback = callback;
        this.extras = extras;
        this.listener = listener;
        this.subject = subject;
        this.totalFee = totalFee;
        this.useSubSettle = useSubSettle;
        this.subOrders = subOrders;
        this.activity = activity;

    }

    @Override
    public void run() {
        String url = String.format("%spay/bill", PayConfig.getApiUrl());

        JSONObject requestJson = buildParams();
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(requestJson))
                .headers(RequestHeaders.buildHeaders())
                .build();
        // The request is logged as a post, and logRequest prints nothing at log level 3 or above.
        logRequest(url, "post", requestJson.toString());
        try {
            MLResponse response = MLClient.newClient().execute(request);
            JSONObject result = response.parseResponse(JSONObject.class);

            // A reply without code is read as an error envelope. If errorCode or errorMessage is
            // missing, getInt or getString throws JSONException and the catch below reports the
            // failure instead. The error code, turned into a string, takes the bill id's place in
            // the listener call.
            if (!result.has("code")) {
                int errorCode = result.getInt("errorCode");
                String errorMessage = result.getString("errorMessage");
                callback.notifyFailure(listener, errorCode + "", new PayException(errorCode, errorMessage));
            } else {
                int code = result.getInt("code");
                String err = result.optString("err");
                // optString gives an empty string when id is missing, so onSuccess can receive an
                // empty bill id.
                String billId = result.optString("id");
                // Only replies that carry code are logged.
                logResponse(response.getStatusCode(), response.getResponseAsString());
                if (code != 0) {
                    callback.notifyFailure(listener, code + "", new PayException(code, err));
                } else {
                    // onSuccess runs here on the worker thread, and any exception it throws ends
                    // up in the catch blocks below.
                    callback.onSuccess(this, billId, result);
                }
            }
        } catch (MLException e) {
            // On transport or parse failures no bill id is known, so null is passed.
            callback.notifyFailure(listener, null, e);
        } catch (JSONException e) {
            callback.notifyFailure(listener, null, new MLException(e));
        }
    }


    private void logResponse(int statusCode, String body) {

        // The same log-level gate as logRequest applies. Bodies longer than 400 characters are
        // cut, so a 1000-character reply logs only its first 400.
        if (MaxLeap.getLogLevel() >= 3) {
            return;
        }
        MLLog.d("ML[PayRequest]", "Response Code:" + statusCode + "\n");
        MLLog.d("ML[PayRequest]", "Receive Response {\n");
        if (TextUtils.isEmpty(body)) {
            MLLog.d("ML[PayRequest]", "}");
        } else if (body.length() > 400) {
            MLLog.d("ML[PayRequest]", "\n\tresponse=" + body.substring(0, 400));
            MLLog.d("ML[PayRequest]", "\n}");
        } else {
            MLLog.d("ML[PayRequest]", "\n\tresponse=" + body);
            MLLog.d("ML[PayRequest]", "\n}");
        }


    }

    private void logRequest(String url, String method, String body) {
        if (MaxLeap.getLogLevel() >= 3) {
            return;
        }
        MLLog.d("ML[PayRequest]", "Send Request {\n");
        MLLog.d("ML[PayRequest]", "\turl=" + url);
        MLLog.d("ML[PayRequest]", "\n\tmethod=" + method);
        MLLog.d("ML[PayRequest]", "\n\tbody=" + body);
        MLLog.d("ML[PayRequest]", "\n}");
    }

    protected JSONObject buildParams() {
        // Split settlement: channel is set to mallbook and the real PaySource value goes under
        // topupType.
        if (useSubSettle) {
            // Split settlement goes through the "mallbook" channel, the real channel becomes topupType
            JSONObject ret = new JSONBuilder()
                    .putAlways("channel", "mallbook")
                    .putAlways("topupType", paySource.get())
                    .putAlways("billNum", billNum)
                    .putAlways("totalFee", totalFee)
                    .putAlways("subject", subject)
                    .putIfNotEmpty("extras", JSONBuilder.wrap(extras).build())
                    .putIfNotNull("billTimeout", billTimeout)
                    .putIfNotNull("supportAliOpenApi", supportAliOpenApi)
                    .build();
            // Sub-orders go in as a JSON array under subSettleMentOrders. If toJson throws
            // partway, the exception is swallowed before ret.put runs, so the body is returned
            // without that key.
            JSONArray array = new JSONArray();
            try {
                for (PayRequest.MallOrder mallOrder : subOrders) {
                    array.put(mallOrder.toJson());
                }
                ret.put("subSettleMentOrders", array);
            } catch (Exception e) {
            }
            return ret;
        } else {
            // Plain bill: channel is the PaySource value itself. extras is sent only when
            // non-empty, and billTimeout and supportAliOpenApi only when non-null.
            return new JSONBuilder()
                    .putAlways("channel", paySource.get())
                    .putAlways("billNum", billNum)
                    .putAlways("totalFee", totalFee)
                    .putAlways("subject", subject)
                    .putIfNotEmpty("extras", JSONBuilder.wrap(extras).build())
                    .putIfNotNull("billTimeout", billTimeout)
                    .putIfNotNull("supportAliOpenApi", supportAliOpenApi)
                    .build();
        }
    }
}
