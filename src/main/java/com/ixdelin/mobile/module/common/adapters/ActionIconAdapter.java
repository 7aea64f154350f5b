/*
 * Supplies a two-entry list of action tiles, pairing each built-in icon with the label at the same
 * index of a string array. getView reuses recycled rows through an ActionViewHolder kept in the
 * view tag.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.CommonResources.ArrayRes;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.ImageRes;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;

/**
 * 拍照、图片操作项adapter
 */
public class ActionIconAdapter extends BaseAdapter {

    private Context context;
    private int[] icons;
    private String[] labels;

    public ActionIconAdapter(Context context) {
        this.context = context;
        icons = new int[]{
                ImageRes.ic_im_photograph, ImageRes.ic_im_picture
        };
        // The item count comes from icons, so this label array must hold at least two entries or
        // getView fails on an out-of-range index.
        labels = context.getResources().getStringArray(ArrayRes.action_txt);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the drawable resource id, not the label.
        return icons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ActionViewHolder holder;
        // A new row is inflated only when none is recycled; otherwise its holder is read back from
        // the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutResources.mcommon_item_emoji_action, viewGroup, false);
            holder = new ActionViewHolder();
            holder.icon = (ImageView) view.findViewById(IdResources.image);
            holder.label = (TextView) view.findViewById(IdResources.text);
            view.setTag(holder);
        } else {
            holder = (ActionViewHolder) view.getTag();
        }
        holder.icon.setImageResource(icons[i]);
        holder.label.setText(labels[i]);
        return view;
    }

    static class ActionViewHolder {
        ImageView icon;
        TextView label;
    }
}
