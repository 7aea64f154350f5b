/*
 * Binds a banner area row on a shop page to a BGABanner carousel. When block settings are present,
 * it sizes the carousel from bannerStyle, sets the row margins, sorts the area's banner list in
 * place by sort value, cuts the list to ten entries and hides the carousel if the list is empty.
 * Without settings, the list is shown unsorted and uncut. Each page loads its image and jumps to
 * the banner's URL when tapped.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.BannerArea;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.widget.PPImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BannerAreaProvider extends BaseItemProvider {

    @Override
    public int getItemViewType() {
        // The multi-type adapter routes items of view type 1 to this provider.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mbusiness_item_home_banner_shop2;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        bindBannerArea(helper, (Area) data);
    }

    public void  bindBannerArea(BaseViewHolder helper, Area data) {

        BannerArea bannerArea = (BannerArea) data;
        List<NewBanner> banners = bannerArea.getBanners();

        // The card radius is applied only when a shared style config exists.
        CardView view = helper.findView(R.id.card_view);
        if (AreaTypeUtils.getInstance().getStyleConfig() != null) {
            AppConfigUtil.applyCardRadius(helper.findView(R.id.card_view), true, AreaTypeUtils.getInstance().getStyleConfig().cardRadius);
        }
        BGABanner banner = helper.findView(R.id.banner_view);
        if (data.getShopBlockes() != null && data.getShopBlockes().settingsResult != null) {
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // bannerStyle 2 gives a tall banner at 5/4 of the screen width (1080 px wide gives
            // 1350 px); any other value uses a fixed 158 dp.
            if (data.getShopBlockes().settingsResult.bannerStyle == 2) {
                layoutParams.height = DensityUtils.getScreenWidth(context) * 5 / 4;
                banner.setLayoutParams(layoutParams);
            } else {
                layoutParams.height = DensityUtils.dp2px(context, 158);
                banner.setLayoutParams(layoutParams);
            }
            // The params object taken from the card view is set on the item view, with
            // separateHeight dp top spacing and 8 dp side margins.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.topMargin = DensityUtils.dp2px(getContext(), data.getShopBlockes().settingsResult.separateHeight);
            marginLayoutParams.leftMargin = DensityUtils.dp2px(getContext(), 8);
            marginLayoutParams.rightMargin = DensityUtils.dp2px(getContext(), 8);
            helper.itemView.setLayoutParams(marginLayoutParams);

            // Sorting changes the area's own list in ascending getSort order, so later binds see
            // the reordered list.
            Collections.sort(banners, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBySort((NewBanner) lhs, (NewBanner) rhs);
                }

                public int compareBySort(NewBanner lhs, NewBanner rhs) {
                    return lhs.getSort() - rhs.getSort();
                }
            });

            // show at most the first 10 banners
            if (banners.size() > 10) {
                // The first ten entries are copied out before clear because subList is a view
                // backed by banners and would be emptied along with it.
                List<NewBanner> newList = new ArrayList<>();
                newList.addAll(banners.subList(0, 10));
                banners.clear();
                banners.addAll(newList);
            }

            // If the list is empty after trimming, the carousel is hidden and setData is skipped;
            // without settings, even an empty list reaches setData.
            if (banners.isEmpty()) {
                banner.setVisibility(View.GONE);
                return;
            } else {
                banner.setVisibility(View.VISIBLE);
            }
        }

        // Visibility is set again here because the no-settings path skips the block above, and an
        // earlier bind may have hidden the view.
        banner.setVisibility(View.VISIBLE);
        banner.setData(R.layout.mbusiness_item_shop_banner, banners, null);
        banner.setAdapter(new BGABanner.Adapter<ConstraintLayout, NewBanner>() {
            @Override
            public void fillBannerItem(BGABanner banner, final ConstraintLayout itemView, final NewBanner model, int position) {
                PPImageView imageView = itemView.findViewById(R.id.banner_image);
                imageView.setImageUrl(model.getBannerImageUrl());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the advertisement carousel, this tap calls handleJump even when
                        // the jump URL is empty.
                        ActionUtil.handleJump(getContext(), model.getJumpUrl(), model.getBannerName());
                    }
                });
            }
        });
    }
}
