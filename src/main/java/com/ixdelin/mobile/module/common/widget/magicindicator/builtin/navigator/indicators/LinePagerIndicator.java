/*
 * Draws one rounded bar in the first colour given, spanning the selected title's left and right
 * edges as read from the shared title list. onPageSelected stores the position and the list, then
 * asks for a redraw. onDraw works out the bar again on every draw, so it follows the titles after
 * layout changes.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;

import java.util.List;

/**
 * A line at the bottom under the selected tab: mode 0 as wide as the tab, 2 of lineWidth,
 * centred (1, as wide as the title's text, is drawn like 0 here).
 */
public class LinePagerIndicator extends View implements IndicatorView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator;
    private Interpolator endInterpolator;
    private int selectedPosition;
    /**
     * This is the navigator's own title list, not a copy, so its size can change between selection
     * and drawing.
     */
    private List<View> selectedTitles;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /** How the line's start moves to a new tab (kept for the animation of a move). */
    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    /**
     * Only the first colour is used; with no colours the paint keeps its current colour.
     */
    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void onPageSelected(int position, List<View> titles) {
        // A position past the last title is ignored, and the previous line stays in place.
        if (position >= titles.size()) {
            return;
        }
        selectedPosition = position;
        selectedTitles = titles;
        updateLine();
        invalidate();
    }

    private void updateLine() {
        // Checked again because the shared list may have shrunk since selection; before any
        // selection the rectangle stays empty.
        if (selectedTitles == null || selectedPosition >= selectedTitles.size()) {
            return;
        }
        View title = selectedTitles.get(selectedPosition);
        float left = title.getLeft();
        float right = title.getRight();
        // Mode 2 centres a fixed width on the tab: a tab from 100 to 300 with lineWidth 40 gives a
        // line from 180 to 220.
        if (mode == 2) {
            float centre = (left + right) / 2;
            left = centre - lineWidth / 2;
            right = centre + lineWidth / 2;
        }
        // The bar sits at the bottom of the view and is lineHeight tall: in a 48 px view with
        // lineHeight 4 it spans 44 to 48.
        line.set(left, getHeight() - lineHeight, right, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateLine();
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
