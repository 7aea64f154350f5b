/*
 * Lets the user pick a day and a 24-hour time for a booking and returns them as formatted strings.
 * It reuses the two-picker date layout with the end picker hidden, and sets RESULT_OK only when
 * confirm is tapped; leaving any other way gives the caller the default canceled result.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.tianma.yigou.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the day and time of a booking (from today on) and hands them back: intent_duration_date
 * ("yyyy-MM-dd"), intent_duration_time ("HH:mm") and intent_duration_key (both together).
 */
public class DateChooseActivity extends ReserveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_date_choose);
        final DatePicker date = findViewById(R.id.reserve_date_start);
        final TimePicker time = findViewById(R.id.reserve_time);
        findViewById(R.id.reserve_date_end).setVisibility(View.GONE);
        // Minimum is now minus one second, so today can still be picked and earlier days cannot.
        date.setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);
        time.setIs24HourView(true);
        findViewById(R.id.reserve_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth is zero-based, hence +1: month index 2 on day 5 gives "-03-05";
                // Locale.US keeps the digits ASCII.
                String day = String.format(Locale.US, "%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth());
                // The hour runs 0 to 23 in 24-hour view; 9 and 5 give "09:05", and the key joins
                // day and time with one space.
                String hour = String.format(Locale.US, "%02d:%02d", time.getCurrentHour(), time.getCurrentMinute());
                setResult(RESULT_OK, new Intent().putExtra("intent_duration_date", day)
                        .putExtra("intent_duration_time", hour).putExtra("intent_duration_key", day + " " + hour));
                finish();
            }
        });
    }
}
