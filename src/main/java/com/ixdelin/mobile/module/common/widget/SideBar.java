/*
 * Draws the 27 index characters evenly down its height. On touch it maps the finger's y to one of
 * them, shows that letter in the optional overlay TextView, and moves the optional ListView to the
 * matching section. The overlay hides again on release or cancel. The list must be wired with
 * setListView and the overlay with setTextView. A letter with no matching section leaves the list
 * where it is.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index beside a list: touching a letter shows it in the overlay text view and scrolls
 * the list to that letter's section (its adapter is a SectionIndexer whose sections are letters).
 */
public class SideBar extends View {

    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each character gets an equal row, with text at 80% of the row height and its baseline at
        // the bottom of row i.
        float height = getHeight() / (float) LETTERS.length();
        paint.setTextSize(height * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, height * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: in a 540 px view each row is 20 px, so y = 105 gives 105 / 540 × 27 = 5.25,
        // which becomes 5, the sixth character.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        // Dragging past the view's edges gives y values outside its bounds, so the index is
        // clamped to the first or last character.
        index = Math.max(0, Math.min(LETTERS.length() - 1, index));
        boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        if (textView != null) {
            textView.setText(LETTERS.substring(index, index + 1));
            textView.setVisibility(up ? INVISIBLE : VISIBLE);
        }
        if (!up && listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                // Header views wrap the real adapter, and only that inner adapter can be a
                // SectionIndexer.
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SectionIndexer) {
                Object[] sections = ((SectionIndexer) adapter).getSections();
                for (int i = 0; i < sections.length; i++) {
                    if (String.valueOf(sections[i]).equals(LETTERS.substring(index, index + 1))) {
                        // Section positions count only the wrapped adapter's rows, so the header
                        // rows are added to land on the right list item.
                        listView.setSelection(((SectionIndexer) adapter).getPositionForSection(i) + listView.getHeaderViewsCount());
                        break;
                    }
                }
            }
        }
        // Claiming every event keeps the move and up events coming to this view.
        return true;
    }
}
