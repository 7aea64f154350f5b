// Stand-in for the MaxLeap SDK (not served): sends an MLRequest with OkHttp and waits for the answer.
package com.maxleap;

import com.maxleap.exception.MLException;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends an MLRequest over one shared OkHttpClient and waits for the answer; the method index picks
 * an HTTP verb, and an IOException becomes an MLException.
 */
public class MLClient {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final OkHttpClient client = new OkHttpClient();

    public static MLClient newClient() {
        return new MLClient();
    }

    public MLResponse execute(MLRequest request) throws MLException {
        Request.Builder builder = new Request.Builder().url(request.url);
        if (request.headers != null) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        RequestBody body = request.body == null ? null
                : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.body.json);
        builder.method(METHODS[request.method], body);
        try (Response response = client.newCall(builder.build()).execute()) {
            return new MLResponse(response.code(), response.body() == null ? "" : response.body().string());
        } catch (IOException e) {
            throw new MLException(e);
        }
    }
}
