// Stand-in for the MaxLeap SDK (not served): the payment channels a bill names, with their channel codes.
package com.maxleap;

public class MLIapTransaction {

    public enum PaySource {
        ALIPAY_APP("ali_app"), WECHAT_APP("wx_app"), UNIPAY_APP("un_app"), PAYPAL("paypal"),
        PAYPAL_EXPRESS("paypal_express");

        private final String code;

        PaySource(String code) {
            this.code = code;
        }

        public String get() {
            return code;
        }
    }
}
