/*
 * Renders a paged grid of quick-menu entries for area type 2. render removes entries that are not
 * shown, hides the block and returns when nothing is left, and otherwise sets the margins and the
 * pager height. It then builds one GridView page for each group of two rows and keeps a dot
 * indicator in step with the selected page. The page list starts empty inside a new
 * GridPagerAdapter and is filled before notifyDataSetChanged is called.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.GridPagerAdapter;
import com.ixdelin.mobile.module.business.adapters.QuickMenuPageAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.business.models.QuickArea;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopQuickMenuProvider extends BaseItemProvider {

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        Area area = (Area) data;
        render(helper, area);
    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_item_home_quick_product;
    }

    public void render(BaseViewHolder holder, Area area) {
        QuickArea quickArea = ((QuickArea) area);
        List<Quick> quicks = quickArea.getQuicks();

        // Hidden entries are removed from the area's own list, so the model itself is changed and
        // later renders see the filtered list.
        for (Iterator<Quick> iterator = quicks.iterator(); iterator.hasNext(); ) {
            Quick quick = iterator.next();
            if (!quick.isShow())
                iterator.remove();
        }

        // Card styling is applied only when an area config exists.
        if (AreaTypeUtils.getInstance().getConfig() != null)
            AppConfigUtil.setCardStyle(holder.findView(BusinessResource.ViewIds.card_view), true, AreaTypeUtils.getInstance().getConfig().cardRadius);

        View view = holder.itemView;
        RelativeLayout productTypeLayout = (RelativeLayout) view.findViewById(BusinessResource.ViewIds.product_type_layout);
        // With no visible entries, the block is hidden and the method returns before touching
        // margins or the pager.
        if (quicks.isEmpty()) {
            productTypeLayout.setVisibility(View.GONE);
            return;
        }
        // The top margin comes from the block's separate height when settings exist and is 0
        // otherwise; the sides get 8dp each.
        ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        marginLayout.topMargin = quickArea.getShopBlockes() != null && quickArea.getShopBlockes().settingsResult != null
                ? DensityUtils.dp2px(getContext(), quickArea.getShopBlockes().settingsResult.separateHeight) : 0;
        marginLayout.leftMargin = DensityUtils.dp2px(getContext(), 8);
        marginLayout.rightMargin = DensityUtils.dp2px(getContext(), 8);
        holder.itemView.setLayoutParams(marginLayout);
        productTypeLayout.setVisibility(View.VISIBLE);

        final Indicator indicator = (Indicator) view.findViewById(BusinessResource.ViewIds.product_type_indicator_layout);
        indicator.setBgDrawableId(BusinessResource.Drawables.ic_indicator_dot_primary_color);
        ViewPager viewpager = (ViewPager) view.findViewById(BusinessResource.ViewIds.product_type_view_pager);

        // The adapter wraps this list, which stays empty until the loop below adds the pages.
        final List<GridView> Views = new ArrayList<>();
        final GridPagerAdapter adapter = new GridPagerAdapter(Views);
        viewpager.setAdapter(adapter);

        int singleMax = quickArea.getQuickMenuSingleMax();
        // num is the column count: 5 when singleMax is 1 and 4 otherwise.
        final int num = singleMax == 1 ? 5 : 4;
        // More entries than one row holds gives a two-row height of 180dp; one row gives 90dp.
        // With 6 entries and 4 columns, the height is 180dp.
        if (quicks.size() > num) {
            ViewGroup.LayoutParams layoutParams = viewpager.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(getContext(), 180);
            viewpager.setLayoutParams(layoutParams);
        } else if (quicks.size() > 0) {
            ViewGroup.LayoutParams layoutParams = viewpager.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(getContext(), 90);
            viewpager.setLayoutParams(layoutParams);
        }

        // Clearing first stops a reused pager from keeping listeners that point at earlier
        // indicators.
        viewpager.clearOnPageChangeListeners();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each page holds two rows, so 11 entries in 4 columns give ceil(11 / 8) = 2 pages, and
        // the indicator is shown.
        final int pageCount = (int) Math.ceil(quicks.size() / (float) (num * 2));
        if (pageCount > 1) {
            indicator.setCount(pageCount);
            indicator.setCurrentIndex(0);
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        for (int i = 0; i < pageCount; i++) {
            final GridView mGridView = new GridView(getContext());
            // Every page gets the full filtered list and its page index i, and the page adapter
            // uses the index to pick that page's entries.
            final QuickMenuPageAdapter pageAdapter = new QuickMenuPageAdapter(getContext(), quicks, i,
                    1, singleMax, 45, 0);
            mGridView.setAdapter(pageAdapter);
            mGridView.setGravity(Gravity.CENTER);
            mGridView.setClickable(true);
            mGridView.setFocusable(true);
            mGridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mGridView.setNumColumns(num);
            mGridView.setBackgroundColor(getContext().getResources().getColor(BusinessResource.Colors.white));
            mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            Views.add(mGridView);
        }

        // The pages were added after setAdapter, so this notification makes the pager show them.
        adapter.notifyDataSetChanged();
    }
}
