/*
 * Each setter stores one option on the builder and returns it, and several are aliases: maxCount
 * and setMaxCount for count, multiMode for multi, selectedPaths and setSelectedList for origin.
 * The three start methods put the same four extras on an intent for ImageSelectorActivity and
 * differ only in where the result goes: a listener held statically by that activity, or
 * onActivityResult of a fragment or activity under the given request code. create ignores its
 * context, so a builder can be made before any screen is at hand.
 */
package com.ixdelin.mobile.module.common.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builder that opens the photo picker: with or without the camera, one or several photos (at
 * most count), the ones picked before (origin) kept. The picked photos come back to
 * onActivityResult as file paths under "select_result".
 */
public class ImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Defaults: camera flag on, up to 9 items, several allowed, photos rather than videos.
     */
    private boolean showCamera = true;
    private int count = 9;
    private boolean multi = true;
    /**
     * The activity puts these first in its result and counts them against max_count, so 3 earlier
     * paths with count 9 leave room for 6 new picks.
     */
    private ArrayList<String> origin;
    private String type = "image/*";

    private ImageSelector() {
    }

    public static ImageSelector create(Context context) {
        return new ImageSelector();
    }

    public ImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public ImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public ImageSelector multi() {
        multi = true;
        return this;
    }

    public ImageSelector single() {
        multi = false;
        return this;
    }

    public ImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    /** Picks videos instead of photos. */
    public ImageSelector video() {
        type = "video/*";
        return this;
    }

    public ImageSelector maxCount(int count) {
        return count(count);
    }

    public ImageSelector multiMode() {
        return multi();
    }

    public ImageSelector selectedPaths(ArrayList<String> images) {
        return origin(images);
    }

    public ImageSelector setMultiSelect(boolean multi) {
        this.multi = multi;
        return this;
    }

    public ImageSelector setMaxCount(int count) {
        return count(count);
    }

    public ImageSelector setSelectedList(ArrayList<String> images) {
        return origin(images);
    }

    /** Told the file paths of the photos picked. */
    public interface ImageSelectedListener {
        void onImagesSelected(ArrayList<String> list);
    }

    /** Opens the picker from any context; the photos picked go to listener instead of onActivityResult. */
    public void start(Context context, ImageSelectedListener listener) {
        // Held in a static field of the activity, so only the listener of the latest start is
        // kept.
        ImageSelectorActivity.listener = listener;
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        // In single mode max_count is 1 whatever count says, which also turns off multiple
        // selection in the system picker.
        intent.putExtra("max_count", multi ? count : 1);
        intent.putStringArrayListExtra("origin", origin);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The result comes to this fragment's onActivityResult with requestCode, the paths under
     * EXTRA_RESULT.
     */
    public void start(androidx.fragment.app.Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), ImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_count", multi ? count : 1);
        intent.putStringArrayListExtra("origin", origin);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as the other starts; the result comes to this activity's onActivityResult with
     * requestCode.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_count", multi ? count : 1);
        intent.putStringArrayListExtra("origin", origin);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }
}
