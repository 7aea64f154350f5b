// Stand-in for the UnionPay plugin's pay screen (vendor SDK, not served): answers UPPayAssistEx.payResult at once.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", com.unionpay.UPPayAssistEx.payResult));
        finish();
    }
}
