/*
 * Binds a hall area row: a header that is either a colored text title or an image, above a
 * three-column grid of hall entries. The row's margins come from block settings. Each grid entry's
 * tap goes through the item-child click listener to the jump URL of the hall at that position in
 * the area's data list. A new ShopHallAdapter is created on every bind, but only when that list is
 * not null.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.HallArea;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

public class HallAreaProvider extends BaseItemProvider {

    @Override
    public int getItemViewType() {
        // The multi-type adapter sends items of view type 6 to this provider.
        return 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mbusiness_item_area_shop_hall;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        bindHallArea(helper, (Area) data);
    }

    public void bindHallArea(BaseViewHolder helper, Area data) {
        final HallArea hallArea = (HallArea) data;

        LinearLayout hallLayout = helper.findView(R.id.layout_root);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) hallLayout.getLayoutParams();
        // Top spacing is separateHeight dp from block settings, or 0 when either settings object
        // is missing; the 8 dp side margins apply in both cases.
        marginLayoutParams.topMargin = data.getShopBlockes() != null && data.getShopBlockes().settingsResult != null
                ? DensityUtils.dp2px(getContext(), data.getShopBlockes().settingsResult.separateHeight) : 0;
        marginLayoutParams.leftMargin = DensityUtils.dp2px(getContext(), 8);
        marginLayoutParams.rightMargin = DensityUtils.dp2px(getContext(), 8);
        helper.itemView.setLayoutParams(marginLayoutParams);

        // Head type 0 removes the card styling and background so the text title and its two side
        // lines show; any other value shows the header image instead.
        if (hallArea.getHeadType() == 0) {
            AppConfigUtil.clearCardStyle(helper.findView(R.id.card_view));
            helper.findView(R.id.card_view).setBackgroundResource(R.color.transparents);
            helper.setVisible(R.id.middle_layout_txt, true);
            helper.setGone(R.id.iv_title, true);
            TextView titleView = helper.findView(R.id.title);
            titleView.setText(hallArea.getTitleName());
            if (!TextUtils.isEmpty(hallArea.getTitleColor())) {
                try {
                    // The same title color string is parsed for the text and both side lines, so
                    // either all three are recolored or the first parse throws and none are.
                    titleView.setTextColor(Color.parseColor(hallArea.getTitleColor()));
                    helper.findView(R.id.line_middle_left).setBackgroundColor(Color.parseColor(hallArea.getTitleColor()));
                    helper.findView(R.id.line_middle_right).setBackgroundColor(Color.parseColor(hallArea.getTitleColor()));
                } catch (Exception e) {
                    // an invalid title color keeps the default colors
                }
            }
        } else {
            helper.setGone(R.id.middle_layout_txt, true);
            helper.setVisible(R.id.iv_title, true);
            // The header image URL goes through getResizedUrl with -1 and 0 and is loaded with the
            // image viewer's shared default options.
            Glide.with(getContext())
                    .load(ImageUrlUtils.getResizedUrl(getContext(), hallArea.getHeadImg(), -1, 0))
                    .apply(ImageSlideViewerActivity.defaultOptions)
                    .into((ImageView) helper.findView(R.id.iv_title));
        }

        // The grid is rebuilt on each bind and neither scrolls nor takes focus itself, which
        // leaves scrolling to the outer list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        RecyclerView recyclerView = helper.findView(R.id.recycler_hall);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // With null data no adapter is set, so the grid keeps any adapter an earlier bind left on
        // the reused view.
        if(hallArea.getData()!= null) {
            ShopHallAdapter adapter = new ShopHallAdapter(R.layout.mbusiness_item_area_hall, hallArea.getData());
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position indexes the same list that was given to the adapter, so taps
                    // map to the right hall as long as that list is not changed after binding.
                    HallArea.Hall hall = hallArea.getData().get(position);
                    ActionUtil.handleJump(HallAreaProvider.this.getContext(), hall.jumpUrl, hall.name);
                }
            });
            recyclerView.setAdapter(adapter);
        }

    }
}
