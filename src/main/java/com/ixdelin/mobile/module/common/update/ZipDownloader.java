/*
 * download builds the target file from the address, posts onStart and enqueues the request on
 * OkHttp's own threads; onResponse streams the body into the file through save, which posts
 * progress as it reads. Every callback method goes through one main-thread handler in posting
 * order, so onStart comes first and all onProgress calls come before the single onSuccess or
 * onFailed. The shared instance keeps one OkHttp client, with 30 s connect and 60 s read timeouts,
 * for every download.
 */
package com.ixdelin.mobile.module.common.update;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with OkHttp into a folder, under the part of the address after its last "/"
 * (".../res/pack.zip" gives dir/pack.zip). The callback hears of it on the main thread. A failed
 * download leaves no partial file behind.
 */
public class ZipDownloader {

    private static ZipDownloader instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ZipDownloader getInstance() {
        if (instance == null) {
            instance = new ZipDownloader();
        }
        return instance;
    }

    public void download(String url, String dir, final DownloadCallback callback) {
        // lastIndexOf gives -1 when the address has no "/", so the whole address becomes the file
        // name.
        final File target = new File(dir, url.substring(url.lastIndexOf("/") + 1));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        Request request;
        try {
            // OkHttp rejects a malformed or non-http(s) address here; onFailed then follows the
            // onStart already posted.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postFailed(callback);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailed(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status goes to the same catch as a read error, so the partial file
                    // is deleted and onFailed posted.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    save(response.body(), target, callback);
                    // Posted after save returns, so it lands behind every progress post already
                    // queued.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(target.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    target.delete();
                    postFailed(callback);
                } finally {
                    // Closing in finally releases the response on success and failure alike.
                    response.close();
                }
            }
        });
    }

    private void save(ResponseBody body, File target, final DownloadCallback callback) throws IOException {
        // Creates missing folders; an existing file at target is truncated by the FileOutputStream
        // below.
        target.getParentFile().mkdirs();
        // OkHttp reports -1 when the length is unknown, which skips every progress post.
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(target);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (total > 0) {
                    // The product is taken in long so large files do not overflow int; 8192 of
                    // 200000 bytes gives 4.
                    final int percent = (int) (done * 100 / total);
                    // At most one post per whole percent, instead of one per 8 KB buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            // Closed in finally so the file handle is released before a failed download's file is
            // deleted.
            out.close();
            in.close();
        }
    }

    /**
     * Posted like every other callback so the caller always hears on the main thread.
     */
    private void postFailed(final DownloadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }
}
