/*
 * Draws 27 index characters, A to Z then #, evenly down the view and maps each touch's y to one of
 * them. Every touch event puts that letter in the optional TextView, hidden again on up or cancel,
 * and while the finger is down selects the first list row whose text starts with it.
 */
package com.ixdelin.mobile.module.circle.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The letters A to Z down the side of a list: touching one scrolls the list to the first row whose
 * text starts with it, and shows the letter in the position view while the finger is down.
 */
public class SideBar extends View {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A y of 95 on a 270 px bar gives 95 / 270 * 27 = 9.5, truncated to 9, which is J; the
        // clamp keeps touches above or below the bar on A or #.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        String letter = LETTERS.substring(Math.max(0, Math.min(LETTERS.length() - 1, index))).substring(0, 1);
        boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        if (textView != null) {
            textView.setText(letter);
            textView.setVisibility(up ? INVISIBLE : VISIBLE);
        }
        Adapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && !up && i < adapter.getCount(); i++) {
            // Rows are requested with no convertView, so the adapter builds each one anew; a row
            // must be a TextView or contain a view with id android.R.id.text1.
            View row = adapter.getView(i, null, listView);
            CharSequence text = row instanceof TextView ? ((TextView) row).getText()
                    : ((TextView) row.findViewById(android.R.id.text1)).getText();
            if (text.toString().toUpperCase().startsWith(letter)) {
                // The wrapped adapter's index skips header rows, so the header count is added back
                // to get the list position.
                listView.setSelection(i + listView.getHeaderViewsCount());
                break;
            }
        }
        return true;
    }
}
