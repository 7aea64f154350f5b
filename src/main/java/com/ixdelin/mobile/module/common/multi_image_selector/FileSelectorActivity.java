/*
 * launch stores the callback in a static field and starts this activity, whose onCreate at once
 * opens the system's document picker for any openable content. onActivityResult copies the picked
 * content into the cache directory under the name from nameOf and, only after the whole copy
 * succeeds, passes the path to the callback. Whether the user picks, cancels or the copy fails,
 * the static callback is cleared and the activity finishes, so each launch delivers at most one
 * path and a later launch needs a new callback.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one file of any kind through the system's picker, copies it into the app's cache under its
 * own name and hands its path to the callback given to launch.
 */
public class FileSelectorActivity extends Activity {
    /**
     * Static so it bridges the gap between launch and the new activity instance; a second launch
     * before the first finishes replaces the first callback.
     */
    private static FileSelectorCallback callback;

    public interface FileSelectorCallback {
        void onFileSelected(String path);
    }

    public static void launch(Context context, FileSelectorCallback selectorCallback) {
        callback = selectorCallback;
        context.startActivity(new Intent(context, FileSelectorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated with saved state, so the picker already showing
        // is not opened a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (uri != null && callback != null) {
            // A file already in the cache under the same name is overwritten by this copy.
            File file = new File(getCacheDir(), nameOf(uri));
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                callback.onFileSelected(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback = null;
        finish();
    }

    private String nameOf(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // getName keeps only the last path segment, so a display name like "a/b/doc.pdf"
                // becomes "doc.pdf" and the copy stays directly in the cache directory; "", "."
                // and ".." are refused and fall through to the generated name.
                String name = new File(cursor.getString(0)).getName();
                if (!name.isEmpty() && !".".equals(name) && !"..".equals(name)) {
                    return name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Used when the provider gives no usable name or the query throws; the nanosecond clock
        // keeps names apart between picks.
        return "picked_" + System.nanoTime();
    }
}
