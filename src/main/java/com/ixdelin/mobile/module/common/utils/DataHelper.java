/*
 * Opens the system file picker for a WebView page's file input, from the fragment or else the
 * activity it was built with, and hands the picked file back to the page. The owner must route its
 * results to onActivityResult or handleActivityResult.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * The web page client of a fragment's (or an activity's) WebView: a page's file input opens the
 * system picker, and the file picked (through its onActivityResult) goes back to the page.
 */
public class DataHelper extends WebChromeClient {

    private static final int REQUEST_FILE = 0x5F1;
    private final Fragment fragment;
    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public DataHelper(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public DataHelper(Activity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still waiting gets null before it is replaced, so no page callback is left
        // unanswered.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        // Starting from the fragment sends the result to the fragment's onActivityResult rather
        // than the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(params.createIntent(), REQUEST_FILE);
        } else {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE);
        }
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE || filePathCallback == null) {
            return;
        }
        // Only one Uri, from data.getData(), goes back; a cancel or a result without data answers
        // null.
        filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null);
        filePathCallback = null;
    }
}
