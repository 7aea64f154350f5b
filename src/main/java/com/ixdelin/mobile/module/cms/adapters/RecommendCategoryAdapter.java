/*
 * Binds the categories not yet chosen to the same cells CategoryAdapter builds, each labeled with
 * a leading plus, and hands a tapped one to the listener. Like CategoryAdapter it keeps the
 * caller's list itself, so changes to that list show after the owner notifies.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.common.widget.draglistview.DragListView;

import java.util.List;

/**
 * The categories the member has not chosen, in the category sheet; a tap adds one.
 */
public class RecommendCategoryAdapter extends DragListView.DragItemAdapter<CmsType, CategoryAdapter.Holder> {

    public interface OnRecommendCategoryClickListener {
        void onRecommendCategoryClick(CmsType cmsType);
    }

    private final List<CmsType> categories;
    private final OnRecommendCategoryClickListener listener;

    public RecommendCategoryAdapter(List<CmsType> categories, OnRecommendCategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryAdapter.Holder(CategoryAdapter.cell(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.Holder holder, int position) {
        // The type is captured per bind, so each cell's listener reports the category the cell
        // showed when it was last bound.
        final CmsType type = categories.get(position);
        holder.name.setText("+ " + type.getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecommendCategoryClick(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public List<CmsType> getItemList() {
        return categories;
    }

    /**
     * Returns -1 when the category is no longer in this list; matching uses CmsType's equals.
     */
    public int getPosition(CmsType cmsType) {
        return categories.indexOf(cmsType);
    }
}
