/*
 * Lets the user pick a first and last day, from today on, and returns them as yyyy-MM-dd strings
 * plus a combined "first,last" value. It shares the date layout with DateChooseActivity but hides
 * the time picker and uses both date pickers. Confirm is refused with a toast when the last day
 * comes before the first; equal days are accepted.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the first and last day of a booking that spans days and hands them back:
 * intent_key_current_start, intent_key_current_end ("yyyy-MM-dd") and intent_duration_date
 * ("start,end"). The last day may not come before the first.
 */
public class DateDurationChooseActivity extends ReserveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_date_choose);
        final DatePicker start = findViewById(R.id.reserve_date_start);
        final DatePicker end = findViewById(R.id.reserve_date_end);
        findViewById(R.id.reserve_time).setVisibility(View.GONE);
        // Same one-second-earlier minimum for both pickers, so each starts out able to select
        // today.
        long today = Calendar.getInstance().getTimeInMillis() - 1000;
        start.setMinDate(today);
        end.setMinDate(today);
        findViewById(R.id.reserve_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String first = day(start);
                String last = day(end);
                // Comparing strings works as date order because day pads the year to four digits
                // and month and day to two: "-09-30" sorts before "-10-01" within one year.
                if (last.compareTo(first) < 0) {
                    ToastUtils2.show(DateDurationChooseActivity.this, R.string.mreserve_date_end_before_start);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("intent_key_current_start", first)
                        .putExtra("intent_key_current_end", last).putExtra("intent_duration_date", first + "," + last));
                finish();
            }
        });
    }

    /**
     * Builds the zero-padded text from the picker; getMonth is zero-based, hence +1.
     */
    private static String day(DatePicker picker) {
        return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }
}
