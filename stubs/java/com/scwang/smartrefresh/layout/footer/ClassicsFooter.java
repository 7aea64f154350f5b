// Stand-in for SmartRefreshLayout 1.x (not served): the classic footer, a spinner and a text line. Texts set in the
// static REFRESH_FOOTER_* fields apply to every footer built afterwards.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    public static String REFRESH_FOOTER_LOADING = null;
    public static String REFRESH_FOOTER_NOTHING = null;

    protected String textLoading;
    protected String textNothing;
    protected final ProgressBar progressView;
    protected final TextView titleText;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        textLoading = REFRESH_FOOTER_LOADING != null ? REFRESH_FOOTER_LOADING : "Loading...";
        textNothing = REFRESH_FOOTER_NOTHING != null ? REFRESH_FOOTER_NOTHING : "No more data";
        setGravity(Gravity.CENTER);
        int padding = dp(20);
        setPadding(0, padding / 2, 0, padding / 2);
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(dp(20), dp(20)));
        titleText = new TextView(context);
        // The title is set once to the loading text and never changes, so textNothing is never
        // shown. The library's footer switches its title as the layout's state changes and shows
        // the no-more-data text at the end.
        titleText.setText(textLoading);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = dp(10);
        addView(titleText, titleParams);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Size of the spinner, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        LayoutParams params = (LayoutParams) progressView.getLayoutParams();
        params.width = params.height = dp(size);
        progressView.setLayoutParams(params);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            titleText.setTextColor(colors[1]);
        }
    }
}
