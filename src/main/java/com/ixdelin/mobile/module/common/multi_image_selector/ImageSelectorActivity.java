/*
 * onCreate opens the system picker once, for the MIME type from the "type" extra (photos when it
 * is missing), allowing several items only when max_count is above 1. onActivityResult gathers the
 * picked URIs, copies them one by one into new cache files until the list reaches max_count, then
 * both sets the activity result and tells the static listener, if any, before finishing. A
 * cancelled pick clears the listener and finishes without setting a result.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The photo (or video, extra "type") picker behind ImageSelector: asks the system's picker for them, copies each into
 * the app's cache and hands back the list (the photos picked before first), at most max_count.
 */
public class ImageSelectorActivity extends Activity {
    /** Told the photos picked when the picker was opened by ImageSelector.start(Context, listener). */
    static ImageSelector.ImageSelectedListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(type()).addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("max_count", 1) > 1);
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            listener = null;
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> origin = getIntent().getStringArrayListExtra("origin");
        if (origin != null) {
            paths.addAll(origin);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Multi-item results come as ClipData and a single pick as getData; ClipData is checked
        // first so a multi-item result is not cut to one item.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra("max_count", 1);
        for (Uri uri : uris) {
            // Earlier paths count toward the limit: with max 9, 4 earlier paths and 7 picked, only
            // the first 5 picks are copied.
            if (paths.size() >= max) {
                break;
            }
            // The extension follows the requested type, not the picked content.
            File file = new File(getCacheDir(), "picked_" + System.nanoTime() + (type().startsWith("video") ? ".mp4" : ".jpg"));
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                paths.add(file.getAbsolutePath());
            } catch (Exception e) {
                // A copy that throws is left out of the list and the remaining picks are still
                // copied.
                e.printStackTrace();
            }
        }
        // Both routes get the same list, setResult for a caller waiting in onActivityResult and
        // the listener for one started from a plain context; clearing the listener means it is
        // called at most once.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, paths));
        if (listener != null) {
            listener.onImagesSelected(paths);
            listener = null;
        }
        finish();
    }

    private String type() {
        String type = getIntent().getStringExtra("type");
        return type == null ? "image/*" : type;
    }
}
