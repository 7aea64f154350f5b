package com.ixdelin.mobile.module.common.models;

/**
 * The captcha page's result: data.code 0, 200 or 600 when passed, with the token the server checks.
 */
public class Certification {
    public Data data;

    public static class Data {
        public int code;
        public String token;
        public String sessionId;
    }
}
