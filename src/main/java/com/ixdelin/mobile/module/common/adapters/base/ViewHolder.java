/*
 * Caches the child views of one list row by view id, and stores itself as the row's tag so that a
 * reused row hands back the same holder. findView checks the cache before searching the row, and
 * setText and setOnClickListener build on it and return the holder so calls can be chained. The
 * holder is also a click listener: it passes a click, together with the position last given to
 * setPosition, to an OnViewHolderClickListener.
 */
package com.ixdelin.mobile.module.common.adapters.base;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.adapters.base.listener.OnViewHolderClickListener;

public class ViewHolder implements View.OnClickListener {

    private SparseArray<View> views = new SparseArray<View>();
    private View convertView;
    private OnViewHolderClickListener listener;
    private int position;
    private final String tag = getClass().getName();

    public ViewHolder(OnViewHolderClickListener listener, View convertView) {
        this.listener = listener;
        this.convertView = convertView;
        if (this.convertView != null) {
            // Setting the tag is what lets an adapter get this holder back from a recycled row
            // through getTag.
            this.convertView.setTag(this);
        }
    }

    /**
     * 设置当前ViewHolder的位置
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    private <T extends View> T findAndCacheView(int viewId) {
        if (convertView == null) {
            Log.e(tag, "Error, mConvertView is null !!!");
            return null;
        }
        // Each id is searched in the row at most once while it is found. A missing id is logged
        // but not cached, so every later call searches again and returns null.
        View view = convertView.findViewById(viewId);

        if (view == null) {
            Log.e(tag, "Error, viewId is not found !!!");
            return null;
        }

        views.put(viewId, view);
        return (T) view;
    }

    /**
     * 通过viewId获取控件,优先从缓存中取
     *
     * @param viewId
     * @param <T>
     * @return View
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view != null) {
            return (T) view;
        } else {
            return findAndCacheView(viewId);
        }
    }

    /**
     * 通过viewId获取TextView并设置文本
     * @param text
     * @param viewId
     * @return ViewHolder
     */
    public ViewHolder setText(CharSequence text, int viewId) {
        View view = findView(viewId);
        if (view == null)
            return this;
        // A view that is not a TextView is left unchanged, and the call still returns the holder.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    /**
     * 为指定的View设置点击事件
     * @param viewId
     * @param listener
     * @return ViewHolder
     */
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        // Unlike setText, this has no null check, so viewId must exist in the row.
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is whatever setPosition last stored, so the adapter must set it on
            // every bind for the reported index to match the row.
            listener.onViewHolderClick(v, position, this);
        }
    }

}
