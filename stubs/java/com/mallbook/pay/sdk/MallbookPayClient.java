// Stand-in for the MallBook split-settlement pay SDK (vendor SDK, not served): there is no MallBook cashier here, so
// a request is recorded and the payment stays unpaid.
package com.mallbook.pay.sdk;

import android.app.Activity;

public class MallbookPayClient {

    /** The requests sent, last one last. */
    public static final java.util.List<MallbookPayRequest> sent = new java.util.ArrayList<>();

    public static MallbookPayClient create(Activity activity) {
        return new MallbookPayClient();
    }

    public void pay(MallbookPayRequest request) {
        sent.add(request);
    }
}
