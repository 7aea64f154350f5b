/*
 * Draws a centred row of count circles and highlights the one at currentPosition, either in the
 * primary colour or with an optional drawable. Sizes are fixed in dp and converted once in the
 * constructor. Setters store their value and request a redraw, and setCount also requests a new
 * layout.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tianma.yigou.R;

/**
 * A row of page dots, centred; the dot of the current page is drawn in the primary colour, the
 * others in grey.
 */
public class Indicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private final int activeColor;
    private final int inactiveColor;
    private int count;
    private int currentPosition;
    private android.graphics.drawable.Drawable activeDrawable;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Four and twelve dp converted to pixels; for example, at density 2 the radius is 8 px and
        // the spacing is 24 px.
        radius = 4 * density;
        spacing = 12 * density;
        activeColor = getResources().getColor(R.color.color_primary);
        inactiveColor = getResources().getColor(R.color.text_color_gray);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        invalidate();
    }

    /**
     * setCurrentIndex and setSelectedIndex are alternate names that only forward to
     * setCurrentPosition.
     */
    public void setCurrentIndex(int position) {
        setCurrentPosition(position);
    }

    public void setSelectedIndex(int position) {
        setCurrentPosition(position);
    }

    /** The current page's dot is drawn with this drawable instead of a plain circle. */
    public void setBgDrawableId(int drawableId) {
        activeDrawable = getResources().getDrawable(drawableId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one dot's diameter plus the padding plus one spacing, giving room above and
        // below the dots. Width comes from the parent.
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + spacing);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or negative counts draw nothing.
        if (count <= 0) {
            return;
        }
        float rowWidth = count * radius * 2 + (count - 1) * spacing;
        // Starts at the centre of the first dot. Example: count 3, radius 8, spacing 24 gives a
        // row width of 3·16 + 2·24 = 96; in a 200 px view the first centre is (200 − 96) / 2 + 8 =
        // 60, then 100 and 140.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPosition outside 0..count−1 highlights no dot.
            if (i == currentPosition && activeDrawable != null) {
                // The drawable is fitted into the square that the circle would occupy.
                activeDrawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
                activeDrawable.draw(canvas);
            } else {
                paint.setColor(i == currentPosition ? activeColor : inactiveColor);
                canvas.drawCircle(x, y, radius, paint);
            }
            x += radius * 2 + spacing;
        }
    }
}
