/*
 * Shows the chosen media paths as square tiles and adds a trailing "add" tile while the limit is
 * not reached: one for a video, nine for pictures. Tapping any tile reports its current adapter
 * position. The caller decides what to do by comparing that position with the path count, since
 * the add tile always sits at paths.size().
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.feed.R;

import java.io.File;
import java.util.List;

/**
 * The pictures (up to nine) or the one video of a new post as tiles, and a last "add" tile while
 * more may be added; a tap on a tile reports its position.
 */
public class SendFeedMediaAdapter extends RecyclerView.Adapter<SendFeedMediaAdapter.Holder> {

    private final List<String> paths;
    /**
     * Changing this changes the tile limit, but setVideo does not notify, so the caller must
     * refresh the adapter after calling it.
     */
    private boolean video;
    private ItemClickListener listener;

    public SendFeedMediaAdapter(List<String> paths) {
        this.paths = paths;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 3 pictures give 4 tiles (3 + add), 9 pictures give 9, and with video set 0
        // paths give 1 (add only) and 1 path gives 1.
        return paths.size() + (paths.size() < (video ? 1 : 9) ? 1 : 0);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Each tile is a square a quarter of the screen width wide, cropped to fill.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // Positions below paths.size() are media; the only other position is the add tile.
        if (position < paths.size()) {
            view.setContentDescription(new File(paths.get(position)).getName());
            Glide.with(view).load(new File(paths.get(position))).into(view);
        } else {
            view.setContentDescription(view.getContext().getString(R.string.mfeed_add_media));
            view.setImageResource(R.drawable.ic_single_add);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it reflects later insertions or
                    // removals; it can be RecyclerView.NO_POSITION (-1) while the list is
                    // changing. Clicks are ignored until a listener is set.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
