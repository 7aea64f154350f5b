/*
 * Shows ToastUtils' quantity picker, starting at count, and passes the picked number on to the
 * caller's listener.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Asks for a quantity (ToastUtils.showNumberPicker).
 */
public class NumberInputDialog {

    public interface OnNumberSetListener {
        void onNumberSet(int number);
    }

    public static void show(Context context, int count, final OnNumberSetListener listener) {
        ToastUtils.showNumberPicker(context, count, new ToastUtils.NumberPickerListener() {
            @Override
            public void onNumberPicked(int number) {
                // Runs on each pick; listener is used unchecked, so it must not be null.
                listener.onNumberSet(number);
            }
        });
    }
}
