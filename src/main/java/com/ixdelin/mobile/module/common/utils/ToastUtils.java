package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tianma.yigou.R;

/**
 * Toasts and log lines under the older name; each is a call of ToastUtils2.
 */
public class ToastUtils {

    /** longTime is not distinguished: every toast is a short one. */
    public static void show(Context context, String text, boolean longTime) {
        ToastUtils2.show(context, text);
    }

    public static void show(Context context, int resId) {
        ToastUtils2.show(context, resId);
    }

    public static void show(Context context, String text) {
        ToastUtils2.show(context, text);
    }

    public static void showToast(Context context, String text, boolean longTime) {
        show(context, text, longTime);
    }

    public static void showToast(Context context, String text) {
        ToastUtils2.show(context, text);
    }

    public static void showToast(Context context, int resId) {
        ToastUtils2.show(context, resId);
    }

    public static void showToast(String text) {
        ToastUtils2.show(text);
    }

    public interface NumberPickerListener {
        void onNumberPicked(int count);
    }

    /**
     * Asks for a quantity, starting from count; a positive number entered reaches the listener.
     */
    public static void showNumberPicker(Context context, int count, final NumberPickerListener listener) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(count));
        new AlertDialog.Builder(context).setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int picked = Integer.parseInt(input.getText().toString().trim());
                            if (picked > 0) {
                                listener.onNumberPicked(picked);
                            }
                        } catch (NumberFormatException e) {
                            // nothing entered: the count stays
                        }
                    }
                }).show();
    }

    public static void showNumberDialog(Context context, int count, NumberPickerListener listener) {
        showNumberPicker(context, count, listener);
    }

    public static void showNumberInput(Context context, int count, NumberPickerListener listener) {
        showNumberPicker(context, count, listener);
    }

    public static void log(String msg) {
        ToastUtils2.debug(msg);
    }

    public static void debugLog(String msg) {
        ToastUtils2.debug(msg);
    }

    /**
     * What the user typed in the input dialog, or that he cancelled it.
     */
    public interface InputCallback {
        void onConfirm(String text);

        void onCancel();
    }

    public interface InputDialogListener extends InputCallback {
    }

    public interface RemarksCallback extends InputCallback {
    }

    public interface OnInputListener extends InputCallback {
    }

    /**
     * A one-line text dialog with title and hint, starting from text.
     */
    public static void showInputDialog(Context context, String title, String hint, String text, final InputCallback callback) {
        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setText(text);
        new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(input.getText().toString().trim());
                    }
                }).show();
    }

    public static void showRemarksDialog(Context context, String title, String hint, String text, RemarksCallback callback) {
        showInputDialog(context, title, hint, text, callback);
    }

    /**
     * A message with an OK button; cancelable says whether a tap outside closes it.
     */
    public static void showDialog(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Tells the buyer his order won a lucky-draw chance (sweepstake prizeId).
     */
    public static void showPrize(Context context, int prizeId) {
        showDialog(context, context.getString(R.string.prize_chance_won), true);
    }

    public static void showAddedToCart(Context context) {
        ToastUtils2.showAddSuccess(context);
    }

    /** A spinner over the screen while a request runs; the caller shows and dismisses it. */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }

    /** Tells the member that his order won him a lucky-draw chance (prize id). */
    public static void showPrizeDialog(Context context, int prizeId) {
        new AlertDialog.Builder(context).setTitle(R.string.my_prize_title).setMessage(R.string.prize_chance_won)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
