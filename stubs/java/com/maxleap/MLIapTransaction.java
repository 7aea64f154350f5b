// Stand-in for the MaxLeap SDK (not served): the payment channels a bill names, with their channel codes.
package com.maxleap;

public class MLIapTransaction {

    public enum PaySource {
        ALIPAY("ali"), ALIPAY_APP("ali_app"), ALIPAY_WEB("ali_web"), WECHAT("wx"), WECHAT_APP("wx_app"), WECHAT_WEB("wx_web"),
        UNIPAY("un"), UNIPAY_APP("un_app"), UNIPAY_WEB("un_web"), PAYPAL("paypal"), PAYPAL_EXPRESS("paypal_express");

        private final String code;

        PaySource(String code) {
            this.code = code;
        }

        public String get() {
            return code;
        }
    }
}
