package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * The web page client of a fragment's WebView: a page's file input opens the system picker, and
 * the file picked (through the fragment's onActivityResult) goes back to the page.
 */
public class DataHelper extends WebChromeClient {

    private static final int REQUEST_FILE = 0x5F1;
    private final Fragment fragment;
    private ValueCallback<Uri[]> filePathCallback;

    public DataHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        fragment.startActivityForResult(params.createIntent(), REQUEST_FILE);
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null);
        filePathCallback = null;
    }
}
