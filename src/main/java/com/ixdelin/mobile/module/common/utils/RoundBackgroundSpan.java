/*
 * Gives its text exactly the text's measured width and paints a rounded rectangle of a fixed
 * colour, full line height, behind it. It then draws the text over the rectangle in the paint's
 * own colour.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text on a rounded rectangle of the given colour (a badge such as "Default").
 */
public class RoundBackgroundSpan extends ReplacementSpan {

    private final int color;
    private final float radius;

    public RoundBackgroundSpan(Context context, int colorRes) {
        color = context.getResources().getColor(colorRes);
        // Converts 3dp to pixels, e.g. 9px at density 3.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left untouched, so the line keeps the font's height; there is no padding, so the
        // badge hugs the text.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int textColor = paint.getColor();
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end), bottom), radius, radius, paint);
        // The Paint is shared with the rest of the line, so its colour is put back before drawing
        // the text.
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }
}
