package com.ixdelin.mobile.module.account.models;

/**
 * The ways a withdrawal may be paid out: to a bank card, to Alipay or to WeChat.
 */
public class BalanceOutWay {
    private OutputWay outputWay;

    public OutputWay getOutputWay() {
        return outputWay;
    }

    public static class OutputWay {
        private boolean card;
        private boolean alipay;
        private boolean wechat;

        public boolean isCard() {
            return card;
        }

        public boolean isAlipay() {
            return alipay;
        }

        public boolean isWechat() {
            return wechat;
        }
    }
}
