package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Pictures drawn by the mall screens themselves (map markers).
 */
public class BitmapUtils {

    /** The picture cut to the largest circle it holds. */
    public static Bitmap toCircleBitmap(Context context, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    /** A map marker made of a picture: the picture as a circle. */
    public static Bitmap createMarkerBitmap(Context context, Bitmap source) {
        return toCircleBitmap(context, source);
    }
}
