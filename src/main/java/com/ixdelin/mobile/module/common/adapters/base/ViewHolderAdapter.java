/*
 * Builds list rows from one layout resource. A new row is inflated, given a holder by
 * createViewHolder and set up once by initViewHolder. A recycled row gives back its holder from
 * the view tag. In both cases the holder's position is updated and bindViewHolder fills the row
 * with the item.
 */
package com.ixdelin.mobile.module.common.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ViewHolderAdapter<T> extends ListDataAdapter<T> {

    protected int layoutId;

    public ViewHolderAdapter(Context context, List<T> items, int layoutId) {
        super(context, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {// 重用convertView
            // The cast works because every row passed back was created below, where the ViewHolder
            // constructor stored itself as the tag.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = createViewHolder(convertView);
            initViewHolder(holder, convertView);
        }
        holder.setPosition(position);

        this.bindViewHolder(holder, getItem(position), position);

        return convertView;
    }

    /**
     * 创建ViewHolder,可以扩展ViewHolder类
     * @param convertView
     * @return ViewHolder
     */
    protected ViewHolder createViewHolder(View convertView) {
        // With a null listener, the default holder's onClick does nothing, so subclasses override
        // this to pass clicks on.
        return new ViewHolder(null, convertView);
    }

    /**
     * 初始化ViewHolder,手动注册事件
     * @param holder
     * @param convertView
     */
    protected void initViewHolder(ViewHolder holder, View convertView) {
    }

    /**
     * 绑定数据和View
     * @param holder
     * @param item
     * @param position
     */
    public abstract void bindViewHolder(ViewHolder holder, T item, int position);

}
