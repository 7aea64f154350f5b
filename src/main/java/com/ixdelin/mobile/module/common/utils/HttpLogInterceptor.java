package com.ixdelin.mobile.module.common.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each call (tag "HttpLog"): BASIC the request line and the answer code with its time,
 * HEADERS also the request headers, BODY also both bodies (up to 64 KiB of the answer).
 */
public class HttpLogInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * Older name of Level.
     */
    public static final class LogLevel {
        public static final Level BODY = Level.BODY;
    }

    private static final String TAG = "HttpLog";
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (level == Level.HEADERS || level == Level.BODY) {
            Log.d(TAG, request.headers().toString());
        }
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.d(TAG, buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)");
        if (level == Level.BODY && response.body() != null) {
            Log.d(TAG, response.peekBody(64 * 1024).string());
        }
        return response;
    }
}
