package com.ixdelin.mobile.module.business.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * One service term of a product in its detail page (e.g. "7-day returns").
 */
public class TermsItemView extends TextView {

    public TermsItemView(Context context) {
        super(context);
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setTitle(String title) {
        setText("✓ " + title);
    }
}
