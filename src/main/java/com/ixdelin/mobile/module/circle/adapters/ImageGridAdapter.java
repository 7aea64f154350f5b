/*
 * Backs the picture grid of SendCircleActivity from a list of paths and a bitmap cache keyed by
 * path. Cells before the end of the list show cached thumbnails; while fewer than nine are chosen
 * one extra cell follows, and its tap calls the activity's pickImages. Every cell is a 60dp square
 * ImageView, cropped to fill.
 */
package com.ixdelin.mobile.module.circle.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.activities.SendCircleActivity;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.List;

/**
 * The pictures chosen for a new post, as thumbnails from the cache, and a last "add" cell (while
 * fewer than nine are chosen) that opens the picture picker.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final SendCircleActivity activity;
    private final List<String> paths;
    private final LruCache<String, Bitmap> cache;

    public ImageGridAdapter(SendCircleActivity activity, List<String> paths, LruCache<String, Bitmap> cache) {
        this.activity = activity;
        this.paths = paths;
        this.cache = cache;
    }

    @Override
    public int getCount() {
        // 3 paths give 4 cells (the last adds), 9 paths give 9 cells and no add cell.
        return paths.size() < 9 ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so it returns null.
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view that isn't an ImageView is replaced with a new one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        int size = DensityUtils.dpToPx(activity, 60);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < paths.size()) {
            // LruCache.get gives null for an evicted or never-loaded path, which leaves the cell
            // empty.
            view.setImageBitmap(cache.get(paths.get(position)));
            // Clears any add listener left on a recycled view that was the add cell before.
            view.setOnClickListener(null);
        } else {
            view.setImageResource(android.R.drawable.ic_input_add);
            view.setContentDescription(activity.getString(R.string.activity_send_circle_add_picture));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.pickImages();
                }
            });
        }
        return view;
    }
}
