/*
 * Starts an Alipay app payment or a Mallbook payment for one bill. The call queues a PayRequest2
 * on the shared serial executor, so the request and the SDK call run on its worker thread rather
 * than the caller's. The onSuccess hook reads the reply, hands the order string or pay code to the
 * matching SDK, and turns the returned status into a callback result. AlipayResult brings the two
 * reply shapes of the Alipay SDK into one form.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.maxleap.MLIapTransaction;
import com.maxleap.exception.MLCancelException;
import com.maxleap.exception.MLException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AlipayPayment {

    public static void pay(final Activity activity, String subject, int totalFee, String billNum,
                           Integer billTimeout, Map<String, String> extras, final boolean mallbook, final ArrayList<PayRequest
                    .MallOrder> mallOrders, final PayCallback callback) {
        // A negative fee is rejected at once on the calling thread and no request is queued; zero
        // passes this check.
        if (totalFee < 0) {
            callback.notifyResult(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }
        PayConfig.executor.execute(new PayRequest2(MLIapTransaction.PaySource.ALIPAY_APP, true, activity, billNum, billTimeout,
                extras, callback, subject, totalFee, mallbook, mallOrders, new PayCallback2() {
            @Override
            public void onSuccess(PayRequest2 request, final String bill, JSONObject result) throws JSONException, MLException {
                String orderString = null;
                boolean openApi = false;
                String code = null;
                // Mallbook replies carry a pay code; plain replies carry the order string and an
                // openApi flag, which defaults to false when absent.
                if (mallbook) {
                    code = result.getString("mallbookPayCode");
                } else {
                    orderString = result.getString("ali_app");
                    openApi = result.optBoolean("openApi", false);
                }
                final PayTask alipay = new PayTask(activity);
                if (mallbook) {
                    // Mallbook payment with the returned pay code
                    com.mallbook.pay.sdk.MallbookPayRequest payRequest = new com.mallbook.pay.sdk.MallbookPayRequest();
                    payRequest.type = "02";
                    payRequest.code = code;
                    com.mallbook.pay.sdk.MallbookPayClient.create(activity).pay(payRequest);
                } else {
                    AlipayResult payResult;
                    // openApi picks between the string-returning pay and the map-returning payV2;
                    // both feed the same AlipayResult, so the status check below is shared.
                    if (!openApi) {
                        String payResultStr = alipay.pay(orderString, true);
                        payResult = new AlipayResult(payResultStr);
                    } else {
                        Map<String, String> resultMap = alipay.payV2(orderString, true);
                        payResult = new AlipayResult(resultMap);
                    }

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 reports bill as success, 6001 a cancel, and 8000 a PayException
                    // with code 8000; any other value, including a missing status, gives code -1.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        notifyCallback(callback, bill, null);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        notifyCallback(callback, null, new MLCancelException());
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        notifyCallback(callback, null, new PayException(8000, "Order is still in process."));
                    } else {
                        notifyCallback(callback, null, new PayException(-1, "Unknown error."));
                    }
                }
            }
        }));
    }

    /**
     * Holds resultStatus, result and memo taken from either reply shape; a field stays null when
     * the input is empty or lacks that key.
     */
    private static class AlipayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public AlipayResult(String rawResult) {

            if (TextUtils.isEmpty(rawResult))
                return;

            // Parses a string of the form key={value};key={value} and takes each value out with
            // extractValue.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = extractValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractValue(resultParam, "memo");
                }
            }
        }

        public AlipayResult(Map<String, String> rawResult) {

            if (rawResult == null)
                return;

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        /**
         * Returns the text between the key's "={" and the last "}" of the segment, or the whole
         * segment when the prefix is missing or the bounds don't fit. Example: for
         * resultStatus={9000} the prefix is 14 chars long and the last brace sits at 18, which
         * gives 9000.
         */
        private String extractValue(String content, String key) {
            String prefix = key + "={";
            if (content.indexOf(prefix) < 0) {
                return content;
            }
            int fromIndex = content.indexOf(prefix) + prefix.length();
            int toIndex = content.lastIndexOf("}");

            if (fromIndex < 0 || fromIndex >= content.length() || toIndex <= 0 ||
                    toIndex >= content.length() || fromIndex >= toIndex) {
                return content;
            }

            return content.substring(fromIndex, toIndex);
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }
    }

}
