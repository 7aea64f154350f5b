/*
 * Binds second-level category names as tappable chips and highlights one. Each bind compares the
 * row's adapter position with the stored selectedPosition and picks the highlight or plain
 * background and text colour.
 */
package com.ixdelin.mobile.module.business.adapters.vouchercenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.List;

public class SecondaryCategoryAdapter extends BaseQuickAdapter<SecondCategory, BaseViewHolder> {

    /**
     * Defaults to 0, so the first row is highlighted until a caller sets another position.
     */
    private int selectedPosition;

    public SecondaryCategoryAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    /**
     * Only stores the value; rows already on screen keep their look until rebound, for example
     * through notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, SecondCategory item) {
        bindCategory(helper, item);
    }

    protected void bindCategory(BaseViewHolder helper, SecondCategory secondCategory) {
        helper.setText(BusinessResource.ViewIds.name, secondCategory.getName());
        // Both branches set the background and the colour, so a recycled row never keeps the
        // previous row's highlight.
        if (helper.getAdapterPosition() == selectedPosition){
            helper.findView(BusinessResource.ViewIds.name).setBackgroundResource(BusinessResource.DrawableIds.bg_btn_highlight_stroke_corner_no_padding);
            helper.setTextColor(BusinessResource.ViewIds.name,getContext().getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        }else {
            helper.findView(BusinessResource.ViewIds.name).setBackgroundResource(BusinessResource.DrawableIds.bg_btn_cancel_stroke_corner_no_padding);
            helper.setTextColor(BusinessResource.ViewIds.name,getContext().getResources().getColor(BusinessResource.ColorIds.r_color_major));
        }
    }
}
