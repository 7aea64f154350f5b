/*
 * Binds a label area row: a header with either a text title or a cover image, an optional "more"
 * link, and a vertical list of labeled products built by LabelProductAdapter. The shop id given at
 * construction goes to that adapter. It also goes, along with the area's recommend area key and
 * management id, to the secondary category screen that the "more" link opens. bindLabelArea lays
 * out the header through bindLabelHeader first, then rebuilds the product list on every bind.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.shop.ShopSecondaryCategoryProductsActivity;
import com.ixdelin.mobile.module.business.adapters.label.LabelProductAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.PPImageView;

import java.util.List;

public class LabelAreaProvider extends BaseItemProvider {

    /**
     * The shop this provider belongs to, passed to the product adapter and to the more-products
     * intent.
     */
    private String shopId;

    public LabelAreaProvider(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public int getItemViewType() {
        // The multi-type adapter routes items of view type 5 to this provider.
        return 5;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mbusiness_item_shop_area_normal_products;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        bindLabelArea(helper, (Area) data);
    }

    public void bindLabelArea(BaseViewHolder helper, Area data) {
        LabelArea labelArea = (LabelArea) data;
        // A null listener means the "more" link appears only when bindLabelHeader creates one for
        // showType 1.
        bindLabelHeader(labelArea, helper, null);
        helper.findView(R.id.bottom_layout).setBackgroundColor(getContext().getResources().getColor(R.color.transparents));
        RecyclerView recyclerView = helper.findView(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        List<Brand> labels = labelArea.getLabels();

        // The adapter receives the labels, the shared card radius, the shop id, the area's
        // management id and its recommend area key, along with three true flags.
        recyclerView.setAdapter(new LabelProductAdapter(labels, true, AreaTypeUtils.getInstance().getStyleConfig().cardRadius, true, shopId, labelArea.managementId, labelArea.getRecommendArea()));

        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // A vertical linear layout with nested scrolling turned off leaves all scrolling to the
        // outer list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void bindLabelHeader(final LabelArea area, BaseViewHolder helper, View.OnClickListener clickListener) {

        View itemView = helper.itemView;
        // The item view gets a top margin of separateHeight dp, and the header layout below gets
        // the same value as its own top margin.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        marginLayoutParams.topMargin = DensityUtils.dp2px(getContext(), area.getSeparateHeight());
        helper.itemView.setLayoutParams(marginLayoutParams);
        View mHeadLayout = itemView.findViewById(R.id.head_layout);
        mHeadLayout.setBackgroundResource(R.color.transparents);
        PPImageView mHeadCover = helper.findView(R.id.head_cover);
        TextView middleView = (TextView) itemView.findViewById(R.id.middle);
        TextView mRight = (TextView) itemView.findViewById(R.id.right);
        String title = area.getTitleName();
        String moreStr = getContext().getString(R.string.product_home_head_more);
        if (TextUtils.isEmpty(moreStr)) moreStr = getContext().getString(R.string.product_home_head_more);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mHeadLayout.getLayoutParams();
        // The text header is fixed at 34 dp tall; these params are applied after the headType
        // branch, so they hold in both cases.
        layoutParams.height = DensityUtils.dp2px(getContext(), 34);
        layoutParams.topMargin = DensityUtils.dp2px(getContext(), area.getSeparateHeight());
        // head type 0 shows a text title, otherwise a header image
        if (area.headType == 0) {
            mHeadCover.setVisibility(View.GONE);
            mHeadLayout.setVisibility(View.VISIBLE);
            try {
                middleView.setText(area.getTitleName());
                middleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // If titleColor cannot be parsed, the catch falls back to the major theme color,
                // and the title text has already been set by then.
                middleView.setTextColor(Color.parseColor(area.titleColor));
            } catch (Exception e) {
                middleView.setTextColor(getContext().getResources().getColor(R.color.r_color_major));
            }
        } else {
            mHeadLayout.setVisibility(View.GONE);
            mHeadCover.setVisibility(View.VISIBLE);
            mHeadCover.setImageUrl(ImageUrlUtils.getResizedUrl(getContext(), area.headImg, -1, 0));
        }
        mHeadLayout.setLayoutParams(layoutParams);
        mRight.setText(moreStr);
        // Only showType 1 gets a "more" link, which opens the secondary category product screen
        // with come_from 33 plus the area, shop and title extras.
        if (area.getShowType() == 1) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LabelAreaProvider.this.getContext(), ShopSecondaryCategoryProductsActivity.class);
                    intent.putExtra("come_from", 33);
                    intent.putExtra("area_key", area.getRecommendArea());
                    intent.putExtra("management_id", area.managementId);
                    intent.putExtra("shop_id", shopId);
                    intent.putExtra("title_name", area.getTitleName());
                    LabelAreaProvider.this.getContext().startActivity(intent);
                }
            };

        }
        // When there is no listener, the "more" text is hidden rather than left showing from an
        // earlier bind.
        if (clickListener == null) {
            mRight.setVisibility(View.GONE);
        } else {
            mRight.setOnClickListener(clickListener);
            mRight.setVisibility(View.VISIBLE);
        }
    }
}
