package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * The third-party pay channels enabled for the app, from GET maxpay/channel/thirdparty.
 */
public class ThridPayList {

    private List<Channel> results;

    public List<Channel> getResults() {
        return results;
    }

    /** A channel: its name, its code (sent as the bill's channel) and the pay page's url. */
    public static class Channel {
        public String name;
        public String channel;
        public String url;
    }
}
