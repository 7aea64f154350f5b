package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an input, and the height panels in its place take.
 */
public class KeyboardUtils {

    public static void showKeyboard(EditText input) {
        input.requestFocus();
        InputMethodManager manager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText input) {
        InputMethodManager manager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /** The keyboard's height is not known before it shows, so a third of the screen stands for it. */
    public static int getKeyboardHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels / 3;
    }
}
