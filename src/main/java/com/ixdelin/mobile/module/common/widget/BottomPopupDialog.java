/*
 * A title-less dialog whose window is placed at the bottom and stretched to full width once
 * content is set.
 */
package com.ixdelin.mobile.module.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that fills the screen's width and sits at its bottom.
 */
public class BottomPopupDialog extends Dialog {

    public BottomPopupDialog(Context context) {
        super(context);
        // Must run before any content is added, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        // Only the View overload applies bottom gravity and full width; other setContentView
        // overloads keep the default window layout.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
