/*
 * Sends page titles to the toolbar, when one was given, and starts the activity's file picker for
 * a page's file input. The activity must forward its results to handleActivityResult, which hands
 * the pick back to the waiting page.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

/**
 * Shows the page's title on the toolbar (when given one) and lets a page's file input pick a
 * file; the pick comes back through handleActivityResult.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private static final int REQUEST_FILE = 4101;
    private final Activity activity;
    private final Toolbar toolbar;
    private ValueCallback<Uri[]> filePathCallback;

    public CustomWebChromeClient(Activity activity) {
        this(activity, null);
    }

    public CustomWebChromeClient(Activity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // An earlier chooser still waiting is answered with null, nothing picked, so it is not
        // left open when a new one replaces it.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE && filePathCallback != null) {
            // parseResult yields the picked Uris, or null when the pick was cancelled; the
            // callback is dropped after so it is answered only once.
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }
}
