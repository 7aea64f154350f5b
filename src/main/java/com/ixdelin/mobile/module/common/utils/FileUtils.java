package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's private storage.
 */
public class FileUtils {

    /**
     * files/&lt;name&gt;, created when missing.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * files/adv: the opening advertisement's media file, downloaded by AdvManager.
     */
    public static File getAdvDir(Context context) {
        return getDirectory(context, "adv");
    }

    /** A new .mp4 file under files/video for a transcoded video. */
    public static File getVideoOutputFile(Context context) {
        return new File(getDirectory(context, "video"), "video_" + System.currentTimeMillis() + ".mp4");
    }
}
