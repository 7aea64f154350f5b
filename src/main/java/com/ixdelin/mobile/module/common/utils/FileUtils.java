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
}
