// Stand-in for the MaxLeap SDK (not served): an HTTP request (url, method 0 GET / 1 POST / 2 PUT / 3 DELETE, headers, JSON body).
package com.maxleap;

import org.json.JSONObject;

import java.util.Map;

/**
 * Holds what Builder set; MLClient reads the package-private url, the method index into its verb
 * table, the JSON body text and the headers.
 */
public class MLRequest {

    final String url;
    final int method;
    final Body body;
    final Map<String, String> headers;

    private MLRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        body = builder.body;
        headers = builder.headers;
    }

    public static class Body {
        final String json;

        private Body(String json) {
            this.json = json;
        }

        public static Body from(JSONObject json) {
            return new Body(json.toString());
        }
    }

    public static class Builder {
        private String url;
        private int method;
        private Body body;
        private Map<String, String> headers;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder body(Body body) {
            this.body = body;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public MLRequest build() {
            return new MLRequest(this);
        }
    }
}
