/*
 * Uploads the pictures by calling start() again from each upload's success callback, so that only
 * one request is in flight at a time. The shared links list is both the result and the progress:
 * its size is the index of the next path. setPaths and setCallback must be called before start(),
 * because start() reads both. Each response body must be JSON with a "url" field.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Uploads local pictures one after another and hands back their links in the same order; the
 * first failure ends the run.
 */
public class ImageUploader {

    public interface UploadCallback {
        void onSuccess(ArrayList<String> links);

        void onFail();
    }

    /**
     * Copied, so that later changes to the caller's list do not change which file is uploaded
     * next.
     */
    private List<String> paths = new ArrayList<>();
    private UploadCallback callback;
    private final ArrayList<String> links = new ArrayList<>();

    public static ImageUploader with(Context context) {
        return new ImageUploader();
    }

    public ImageUploader setPaths(List<String> paths) {
        this.paths = new ArrayList<>(paths);
        return this;
    }

    public ImageUploader setCallback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        // With three paths and two links, the third path is uploaded next. An empty path list
        // calls onSuccess at once with an empty list.
        if (links.size() == paths.size()) {
            callback.onSuccess(links);
            return;
        }
        CommonApiManager.getInstance().uploadFile(new File(paths.get(links.size())), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // A body that is not JSON or has no "url" field counts as a failure and ends
                    // the run.
                    links.add(new JSONObject(body.string()).getString("url"));
                } catch (Exception e) {
                    callback.onFail();
                    return;
                }
                // Moves on to the next path, or finishes once every path has a link.
                start();
            }

            @Override
            public void onFail(Throwable e) {
                callback.onFail();
            }
        });
    }
}
