package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures read from content the user picked.
 */
public class BitmapUtils {

    /** The picture at uri, scaled down to at most 1024 pixels a side. */
    public static Bitmap decodeUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not a picture: " + uri);
            }
            return bitmap;
        }
    }

    /** The picture file at path, read at the smallest power-of-two scale that still covers width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return android.graphics.BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        return decodeSampledBitmap(path, width, height);
    }

    /**
     * The picture at path as JPEG bytes: read at about width x height (either way round when
     * rotatable), then saved at falling quality until it is no more than maxKb kilobytes.
     */
    public static java.io.ByteArrayOutputStream compressBitmap(String path, float width, float height, boolean rotatable, int maxKb) {
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, bounds);
        boolean portrait = rotatable && bounds.outHeight > bounds.outWidth;
        Bitmap bitmap = decodeSampledBitmap(path, (int) (portrait ? height : width), (int) (portrait ? width : height));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (bitmap == null) {
            return out;
        }
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out;
    }
}
