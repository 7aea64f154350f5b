package com.ixdelin.mobile.module.common.update;

/**
 * Progress of one download, told on the main thread.
 */
public interface DownloadCallback {

    void onStart();

    /**
     * percent 0..100; only when the size is known.
     */
    void onProgress(int percent);

    /**
     * result is the path of the downloaded file.
     */
    void onSuccess(String result);

    void onFailed();
}
