/*
 * Binds the member's chosen categories to one-line text cells for a drag list. setEditMode
 * switches every cell between open-on-tap and remove-on-tap and rebinds them all. The adapter
 * holds the caller's list itself, so the owner changes that list and notifies, and getPosition and
 * getItemList read the same list. The static cell builder is shared with RecommendCategoryAdapter,
 * so both grids look alike.
 */
package com.ixdelin.mobile.module.cms.adapters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.cms.models.CmsType;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.widget.draglistview.DragListView;

import java.util.List;

/**
 * The member's categories in the category sheet: a tap opens the category, in edit mode a tap
 * removes it (the index page, with its empty id, cannot be removed).
 */
public class CategoryAdapter extends DragListView.DragItemAdapter<CmsType, CategoryAdapter.Holder> {

    public interface OnCategoryDeleteListener {
        void onCategoryDelete(CmsType cmsType);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(CmsType cmsType);
    }

    /**
     * The same list object the caller passed, not a copy, so moves and removals made through it
     * show here.
     */
    private final List<CmsType> categories;
    private final OnCategoryDeleteListener deleteListener;
    private final OnCategoryClickListener clickListener;
    private boolean editMode;

    public CategoryAdapter(List<CmsType> categories, OnCategoryDeleteListener deleteListener, OnCategoryClickListener clickListener) {
        this.categories = categories;
        this.deleteListener = deleteListener;
        this.clickListener = clickListener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }

    /** A grid cell showing a category name. */
    static TextView cell(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        int pad = DensityUtils.dpToPx(parent.getContext(), 8);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(cell(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CmsType type = categories.get(position);
        // Entries with a null or empty id, such as the index page, never show the × mark and
        // ignore taps in edit mode.
        boolean removable = editMode && type.getId() != null && type.getId().length() > 0;
        holder.name.setText(removable ? type.getName() + " ×" : type.getName());
        // A selected category is drawn red and the others dark gray, in either mode.
        holder.name.setTextColor(type.isSelected() ? Color.RED : Color.DKGRAY);
        // The listener is set on every bind and reads editMode when tapped, so a mode switch takes
        // effect even before the cell is rebound.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    clickListener.onCategoryClick(type);
                } else if (type.getId() != null && type.getId().length() > 0) {
                    deleteListener.onCategoryDelete(type);
                }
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

    public List<CmsType> getCategories() {
        return categories;
    }

    /**
     * Matches with CmsType's equals and returns -1 when the category is not in the list.
     */
    public int getPosition(CmsType cmsType) {
        return categories.indexOf(cmsType);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
