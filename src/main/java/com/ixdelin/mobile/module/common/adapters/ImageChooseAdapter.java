/*
 * Shows picked image paths in a RecyclerView, optionally followed by one extra add tile and with
 * optional per-image delete buttons. Tapping an image opens ImageSlideViewerActivity at that
 * position with the full list, and tapping the add tile calls OnAddClickListener. Deleting removes
 * entries from the same list object passed to the constructor, which getImages also returns, so
 * the caller sees every removal.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.ImageRes;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageChooseAdapter extends RecyclerView.Adapter<ImageChooseAdapter.ImageViewHolder> {
    private Context context;
    private List<String> images;
    private OnAddClickListener addListener;
    private boolean showAddButton, showDelete;

    /**
     * This constructor always shows the add tile and never shows delete buttons.
     */
    public ImageChooseAdapter(Context context, List<String> images, OnAddClickListener addListener) {
        this.context = context;
        this.images = images;
        this.addListener = addListener;
        this.showAddButton = true;
    }

    /**
     * addListener is left null here, so taps on an add tile do nothing.
     */
    public ImageChooseAdapter(Context context, List<String> images, boolean showAddButton, boolean showDelete) {
        this.context = context;
        this.images = images;
        this.showAddButton = showAddButton;
        this.showDelete = showDelete;
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context)
                .inflate(LayoutResources.item_img_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // the extra last item is the "add" button when showAddButton is set
        if (images != null && images.size() != position || !showAddButton) {
            // Because && binds before ||, this branch runs whenever the add tile is hidden, or
            // when the list is non-null and this is not the last slot. Example: 3 images with the
            // add tile give 4 items; positions 0 to 2 are images and 3 is the add tile.
            String path = images.get(position);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, ImageSlideViewerActivity.class);
                    i.putExtra("position", position);
                    // The cast requires the list to be an ArrayList at runtime.
                    i.putStringArrayListExtra("pics", (ArrayList<String>) images);
                    context.startActivity(i);
                }
            });
            Glide.with(context).load(ImageUrlUtils.resizeUrl(context, path, 80, 80)).into(holder.image);

            if (showDelete) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's current adapter position is used rather than the captured
                        // one, and notifyDataSetChanged rebinds every row so later images and the
                        // add tile shift into place.
                        images.remove(holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        } else {
            ImageLoader2.with(context).load(ImageRes.ic_single_add).into(holder.image);
            holder.deleteButton.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addListener != null) {
                        addListener.onAddClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The add tile takes one slot after the images, so an empty list with the add tile still
        // shows one item.
        if (showAddButton) {
            return images.size() + 1;
        } else {
            return images.size();
        }
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        SquareImageView image;
        ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (SquareImageView) itemView.findViewById(IdResources.iv_src);
            deleteButton = (ImageView) itemView.findViewById(IdResources.iv_del);
        }
    }
}
