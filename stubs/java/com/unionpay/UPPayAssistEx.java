// Stand-in for the UnionPay plugin SDK (vendor SDK, not served): there is no UnionPay app here, so the plugin screen
// it opens answers "cancel" unless a test sets payResult ("success", "fail", "cancel").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    public static String payResult = "cancel";

    /** Opens the plugin's pay screen for the trade number; its answer comes back to the activity (request code 10). */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, com.unionpay.uppay.PayActivity.class).putExtra("tn", orderInfo).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, 10);
        return 0;
    }
}
