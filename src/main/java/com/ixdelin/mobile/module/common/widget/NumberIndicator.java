/*
 * Small view that draws a filled rounded rectangle over its whole area with centred
 * "index/itemCount" text, such as a page counter. Colours, text size and corner radius are read
 * once from style attributes in the constructor. setIndex and setItemCount each store a value and
 * trigger a redraw.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelin.mobile.module.common.CommonResources.AttrResources;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

public class NumberIndicator extends View {
    private Paint paint;
    private Rect bounds;
    private RectF rect;
    private int itemCount;
    private int index;
    private Context context;
    private float textSize;
    private int textColor;
    private int bgColor;
    private float cornerRadius;

    public NumberIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The defaults apply when an attribute is absent: 30 px text, opaque white text, opaque
        // grey background, and a 4 dp radius converted to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.NumberIndicator, 0, 0);
        textSize = a.getDimension(AttrResources.NumberIndicator_textSize, 30f);
        textColor = a.getColor(AttrResources.NumberIndicator_textColor, 0xffffffff);
        bgColor = a.getColor(AttrResources.NumberIndicator_bgColor, 0xff888888);
        cornerRadius = a.getDimension(AttrResources.NumberIndicator_radius, DensityUtils.dp2px(context, 4));
        // The TypedArray must be recycled after all values are read, because it is a pooled
        // resource.
        a.recycle();

        initPaint();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    private void initPaint() {
        bounds = new Rect();
        // The size is still zero during construction, so draw rebuilds this rect on every pass
        // with the real size.
        rect = new RectF(0, 0, getWidth(), getHeight());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(bgColor);
        rect = new RectF(0, 0, getWidth(), getHeight());
        // The radius is already in pixels and is used as is.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The index is shown as stored, with no offset. setIndex(0) with 5 items draws "0/5", so
        // callers wanting 1-based text pass index + 1.
        String text = index + "/" + itemCount;
        // getTextBounds gives the tight glyph box, whose width and height are used to centre the
        // text.
        paint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = bounds.width();
        float textHeight = bounds.height();
        // x is the centre minus half the text width. The baseline is the centre plus half the
        // glyph height, which puts the glyphs roughly in the vertical middle. getWidth()/2 is
        // integer division, so odd widths round down.
        canvas.drawText(text, getWidth() /2 - textWidth / 2, getHeight() / 2 + textHeight / 2, paint);
    }
}
