// Stand-in for the UnionPay plugin's pay screen (vendor SDK, not served): answers UPPayAssistEx.payResult at once;
// on "success" UnionPay's server tells the platform of the bill the trade number ("tn-" and its id) is for.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        if ("success".equals(com.unionpay.UPPayAssistEx.payResult) && tn != null && tn.startsWith("tn-")) {
            com.tianma.yigou.backend.ChannelServer.paid("un_app", tn.substring(3));
        }
        setResult(RESULT_OK, new Intent().putExtra("pay_result", com.unionpay.UPPayAssistEx.payResult));
        finish();
    }
}
