package com.ixdelin.mobile.module.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog built from a layout: the progress dialogs and the small remind dialogs (a text and two
 * buttons) of the app.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** A view of the dialog's layout. */
    public View getView(int viewId) {
        return findViewById(viewId);
    }

    /**
     * Builds a CommonDialog: the layout is inflated at initView (or at the first setText or
     * setOnClickListener), then texts and click listeners are set on its views by id.
     */
    public static class LoadingDialogBuilder {
        private final CommonDialog dialog;
        private int layoutId;
        private View view;

        public LoadingDialogBuilder(Context context) {
            this(context, 0);
        }

        public LoadingDialogBuilder(Context context, int themeResId) {
            dialog = new CommonDialog(context, themeResId);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        public LoadingDialogBuilder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public LoadingDialogBuilder setLayoutId(int layoutId) {
            return setLayout(layoutId);
        }

        public LoadingDialogBuilder setContentLayout(int layoutId) {
            return setLayout(layoutId);
        }

        public LoadingDialogBuilder setContentView(int layoutId) {
            return setLayout(layoutId);
        }

        /** The size of the dialog window in pixels (or a LayoutParams constant). */
        public LoadingDialogBuilder setSize(int width, int height) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, height);
            }
            return this;
        }

        public LoadingDialogBuilder initView() {
            if (view == null) {
                view = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null);
            }
            return this;
        }

        public LoadingDialogBuilder setText(int viewId, CharSequence text) {
            ((TextView) initView().view.findViewById(viewId)).setText(text);
            return this;
        }

        public LoadingDialogBuilder setOnClickListener(int viewId, View.OnClickListener listener) {
            initView().view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * The window without its frame, so the layout's own background shows.
         */
        public LoadingDialogBuilder applyDefaultStyle() {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return this;
        }

        public LoadingDialogBuilder applyStyle() {
            return applyDefaultStyle();
        }

        public CommonDialog build() {
            dialog.setContentView(initView().view);
            return dialog;
        }

        public CommonDialog create() {
            return build();
        }
    }
}
