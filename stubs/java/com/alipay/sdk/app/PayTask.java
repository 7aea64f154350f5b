// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so a payment answers "cancelled" (resultStatus
// 6001) unless a test sets resultStatus (9000 paid, 8000 in process, other failed). Paid, Alipay's server tells
// the platform of the order string's out_trade_no (ChannelServer).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        notifyIfPaid(orderInfo);
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        notifyIfPaid(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    private static void notifyIfPaid(String orderInfo) {
        for (String field : orderInfo.split("&")) {
            if ("9000".equals(resultStatus) && field.startsWith("out_trade_no=")) {
                com.tianma.yigou.backend.ChannelServer.paid("ali_app", field.substring("out_trade_no=".length()));
            }
        }
    }
}
