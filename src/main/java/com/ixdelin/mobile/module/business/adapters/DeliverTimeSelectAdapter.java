/*
 * Holds the slots of every day as one list per day and shows only the list at dayPosition, so
 * changing the day swaps the whole column. A slot shows its remark if non-empty, else its start
 * and end as clock times. The row at selectedTime is coloured. The setters only store values,
 * while select stores both and redraws.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.tianma.yigou.R;
import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.util.List;
import java.util.Locale;

/**
 * The time column of the delivery or pick-up time sheet: the slots of the day shown, each by its
 * label or else "HH:mm-HH:mm"; the selected slot (of the selected day) in the theme colour.
 */
public class DeliverTimeSelectAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The outer index is the day, matching the day column's positions; each inner list holds that
     * day's slots.
     */
    private final List<? extends List<MallScopeBase.TimeDuration>> slots;
    private int dayPosition;
    private int selectedTime;

    public DeliverTimeSelectAdapter(Context context, List<? extends List<MallScopeBase.TimeDuration>> slots, int dayPosition, int selectedTime) {
        this.context = context;
        this.slots = slots;
        this.dayPosition = dayPosition;
        this.selectedTime = selectedTime;
    }

    /**
     * Shows the slots of day; time is the highlighted slot, -1 for none.
     */
    public void select(int day, int time) {
        dayPosition = day;
        selectedTime = time;
        notifyDataSetChanged();
    }

    public void setSelectedTime(int time) {
        selectedTime = time;
    }

    public void setTimePosition(int time) {
        setSelectedTime(time);
    }

    public void setDayPosition(int day) {
        dayPosition = day;
    }

    public int getDayPosition() {
        return dayPosition;
    }

    public int getSelectedDay() {
        return getDayPosition();
    }

    @Override
    public int getCount() {
        // A day past the end gives an empty column. dayPosition must not be negative, since get
        // would then throw.
        return dayPosition < slots.size() ? slots.get(dayPosition).size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return slots.get(dayPosition).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mbusiness_item_deliver_time, parent, false));
        MallScopeBase.TimeDuration slot = slots.get(dayPosition).get(position);
        view.setText(!TextUtils.isEmpty(slot.getRemark()) ? slot.getRemark()
                : clock(slot.getStartTime()) + "-" + clock(slot.getEndTime()));
        // selectedTime is a row index within the day shown; -1 matches no row.
        view.setTextColor(context.getResources().getColor(position == selectedTime
                ? BusinessResource.ColorIds.color_primary : BusinessResource.ColorIds.r_color_major));
        return view;
    }

    private static String clock(long seconds) {
        // Treats the value as seconds: 30600 gives 08:30. Hours wrap at 24, so 90000 shows 01:00.
        // Locale.US keeps ASCII digits.
        return String.format(Locale.US, "%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60);
    }
}
