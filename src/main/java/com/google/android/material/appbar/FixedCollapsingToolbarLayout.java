package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.WindowInsetsCompat;

/**
 * The app's CollapsingToolbarLayout for screens drawn under a transparent status bar (the custom
 * shop home): it takes no window insets, so its collapsed height stays that of its toolbar.
 */
public class FixedCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public FixedCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public FixedCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    WindowInsetsCompat onWindowInsetChanged(WindowInsetsCompat insets) {
        return super.onWindowInsetChanged(insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0,
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
    }
}
