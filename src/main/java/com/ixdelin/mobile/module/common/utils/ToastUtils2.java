/*
 * Shows short toasts and writes debug, info and error log lines, and many public methods are
 * aliases that forward to a few cores. Toasts end in show(Context, CharSequence), which skips a
 * null context or text and, off the main thread, posts the toast to a handler on the main looper.
 * Error toasts read the server's JSON error body for its "errorMessage" before showing anything.
 * Log methods all use the tag ToastUtils2 and pass the message through String.valueOf.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tianma.yigou.R;

/**
 * Short toasts and the app's debug log lines (tag "ToastUtils2"). A toast asked for from a worker
 * thread is posted to the main thread.
 */
public class ToastUtils2 {

    private static final String TAG = "ToastUtils2";
    /**
     * Bound to the main looper when the class loads, so runnables posted from any thread run where
     * toasts can be shown.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread; only there is the
        // toast made at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            // From a worker thread the toast is posted, so it appears after this method has
            // returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(Context context, int resId) {
        // The string is resolved on the calling thread and then takes the same main-thread check.
        show(context, context.getString(resId));
    }

    /** Its callers pass debug texts only: they go to the log, not to the user. */
    public static void show(String text) {
        debug(text);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Tells the user why a request failed: the server's errorMessage when the error body carries
     * one, else the error's own message.
     */
    public static void show(Context context, Throwable error) {
        showError(context, error);
    }

    /** The server's errorMessage when the error carries one, else the fallback text. */
    public static void showError(Context context, Throwable error, String fallback) {
        String text = null;
        try {
            // For a message {"errorMessage":"Out of stock"} this gives "Out of stock"; a plain
            // message such as "timeout" throws and text stays null; a null error throws too, since
            // getMessage is called inside the try.
            text = new org.json.JSONObject(error.getMessage()).optString("errorMessage", null);
        } catch (Exception e) {
            // not a JSON error body
        }
        // An errorMessage that is missing or empty falls back, so a body {"errorMessage":""} shows
        // the fallback text.
        show(context, text == null || text.isEmpty() ? fallback : text);
    }

    public static void showError(Context context, Throwable error) {
        String text = error == null ? null : error.getMessage();
        try {
            // Unlike the variant above, a JSON body without errorMessage is shown as its raw text,
            // and a null error leaves text null so show does nothing.
            text = new org.json.JSONObject(text).optString("errorMessage", text);
        } catch (Exception e) {
            // not a JSON error body: the message is shown as it is
        }
        show(context, text);
    }

    public static void debug(String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches the log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debugLog(String msg) {
        debug(msg);
    }

    public static void showToast(Context context, Throwable error) {
        // Same path as show(Context, Throwable): there is no fallback text.
        showError(context, error);
    }

    public static void showSuccess(Context context, int resId) {
        show(context, resId);
    }

    public static void showFailure(Context context, int resId) {
        show(context, resId);
    }

    public static void showApiError(Context context, Throwable error, String fallback) {
        showError(context, error, fallback);
    }

    public static void showSuccessToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastMessage(Context context, String text) {
        show(context, text);
    }

    public static void trace(String msg) {
        debug(msg);
    }

    public static void debugToast(String msg) {
        debug(msg);
    }

    public static void showFailToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showErrorToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastById(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    /**
     * "Added to the cart".
     */
    public static void showAddSuccess(Context context) {
        show(context, R.string.toast_added_to_cart);
    }

    public static void logD(String msg) {
        debug(msg);
    }

    public static void logE(String msg) {
        Log.e("ToastUtils2", String.valueOf(msg));
    }

    public static void logError(String msg) {
        logE(msg);
    }

    public static void logInfo(String msg) {
        log(msg);
    }
}
