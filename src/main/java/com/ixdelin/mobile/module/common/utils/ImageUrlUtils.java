package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Image and server addresses. Stored image paths are often protocol-relative ("//cdn/..."); the
 * sized variants ask the image CDN for a scaled copy with its "imageView2" parameter, in pixels.
 */
public class ImageUrlUtils {

    /**
     * Gives the address a scheme ("//host" gets "http:", a bare "host/path" gets "http://") and
     * drops trailing slashes. Null stays null.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        if (result.startsWith("//")) {
            result = "http:" + result;
        } else if (!result.contains("://") && result.length() > 0) {
            result = "http://" + result;
        }
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String completeUrl(String url) {
        return formatUrl(url);
    }

    public static String normalizeUrl(String url) {
        return formatUrl(url);
    }

    /**
     * A copy at most widthDp x heightDp; a width of 0 or less keeps the original size, and a
     * height of 0 or less keeps the aspect ratio. Addresses that already carry a query are left
     * as they are.
     */
    public static String buildImageUrl(Context context, String url, int widthDp, int heightDp) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String formatted = formatUrl(url);
        if (widthDp <= 0 || formatted.contains("?")) {
            return formatted;
        }
        float density = context.getResources().getDisplayMetrics().density;
        String sized = formatted + "?imageView2/2/w/" + (int) (widthDp * density);
        if (heightDp > 0) {
            sized += "/h/" + (int) (heightDp * density);
        }
        return sized;
    }

    public static String buildThumbnailUrl(Context context, String url, int widthDp, int heightDp) {
        return buildImageUrl(context, url, widthDp, heightDp);
    }

    public static String getResizedUrl(Context context, String url, int widthDp, int heightDp) {
        return buildImageUrl(context, url, widthDp, heightDp);
    }

    public static String getFullUrl(String url) {
        return formatUrl(url);
    }

    public static String getIconUrl(Context context, String url, int widthDp, int heightDp) {
        return getResizedUrl(context, url, widthDp, heightDp);
    }

    public static String getThumbnailUrl(Context context, String url, int widthDp, int heightDp) {
        return buildImageUrl(context, url, widthDp, heightDp);
    }

    public static String getScaledUrl(Context context, String url, int widthDp, int heightDp) {
        return buildImageUrl(context, url, widthDp, heightDp);
    }

    public static String thumbUrl(Context context, String url, int widthDp, int heightDp) {
        return getThumbnailUrl(context, url, widthDp, heightDp);
    }

    public static String cleanUrl(String url) {
        return getFullUrl(url);
    }

    public static String rawUrl(String url) {
        return getFullUrl(url);
    }

    public static String imageUrl(String url) {
        return getFullUrl(url);
    }

    public static String getImageUrl(String url) {
        return getFullUrl(url);
    }

    public static String getImageUrl(Context context, String url, int widthDp, int heightDp) {
        return buildImageUrl(context, url, widthDp, heightDp);
    }

    public static String buildResizedUrl(Context context, String url, int widthDp, int heightDp) {
        return getResizedUrl(context, url, widthDp, heightDp);
    }

    public static String resize(Context context, String url, int widthDp, int heightDp) {
        return getResizedUrl(context, url, widthDp, heightDp);
    }

    public static String resizeUrl(Context context, String url, int widthDp, int heightDp) {
        return buildImageUrl(context, url, widthDp, heightDp);
    }
}
