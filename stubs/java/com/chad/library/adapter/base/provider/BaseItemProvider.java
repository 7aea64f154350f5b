// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served): binds the rows of one item type of a BaseProviderMultiAdapter.
package com.chad.library.adapter.base.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class BaseItemProvider<T> {
    public Context context;
    /**
     * The adapter is held by a plain reference here, where the library keeps only a weak reference
     * to it.
     */
    private com.chad.library.adapter.base.BaseProviderMultiAdapter<T> adapter;

    public abstract int getItemViewType();

    public abstract int getLayoutId();

    public abstract void convert(BaseViewHolder helper, T item);

    public Context getContext() {
        return context;
    }

    public com.chad.library.adapter.base.BaseProviderMultiAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(com.chad.library.adapter.base.BaseProviderMultiAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }
}
