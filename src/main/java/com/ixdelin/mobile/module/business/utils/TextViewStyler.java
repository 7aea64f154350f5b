package com.ixdelin.mobile.module.business.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.PanicPeriod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.tianma.yigou.R;

/**
 * Text styles of the mall screens.
 */
public class TextViewStyler {

    /**
     * The hint style of empty-list texts.
     */
    public static void applyStyle(TextView textView) {
        if (textView != null) {
            textView.setTextColor(textView.getResources().getColor(R.color.normal_hint_color));
        }
    }

    public static void apply(TextView textView) {
        applyStyle(textView);
    }

    /**
     * The tab of a flash-sale period: its start time over whether it is on now, still to come or
     * over.
     */
    public static View createTabView(Activity activity, PanicPeriod period) {
        long now = System.currentTimeMillis();
        int state = now < period.getStart() ? R.string.panic_period_coming
                : now < period.getEnd() ? R.string.panic_period_ongoing : R.string.panic_period_over;
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(period.getStart()))
                + "\n" + activity.getString(state));
        return view;
    }
}
