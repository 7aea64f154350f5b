/*
 * Feeds a grid of fixed actions, pairing each icon in a built-in array with the label at the same
 * index of a string-array resource. getCount uses the icon array, so the resource needs at least
 * as many entries as there are icons. getView reuses recycled views through a holder stored in the
 * view tag.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.support.R;

public class ActionGridAdapter extends BaseAdapter {

    private Context context;
    private int[] icons;
    private String[] labels;

    public ActionGridAdapter(Context context) {
        this.context = context;
        icons = new int[]{R.mipmap.ic_im_photograph, R.mipmap.ic_im_picture, R.mipmap.ic_service_file_send};
        // Labels are read once at construction, so they follow the locale in effect at that time.
        labels = this.context.getResources().getStringArray(R.array.support_action_txt);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon's resource id, not the label.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionItemHolder holder;
        // Only new views are inflated and looked up; recycled ones get their cached holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msupport_item_emoji_action, parent, false);
            holder = new ActionItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ActionItemHolder) convertView.getTag();
        }
        holder.icon.setImageResource(icons[position]);
        holder.label.setText(labels[position]);
        return convertView;
    }

    /**
     * Caches the two child views so rebinding skips findViewById.
     */
    static class ActionItemHolder {
        ImageView icon;
        TextView label;
    }

}
