/*
 * Builds the free-layout shop page into the activity's contentLayout and keeps its favourite icon,
 * cart badge and review tab title in step with the activity. init must run first, because it
 * creates rootView, where updateFavor and refreshCart look up their views. It also fills titles
 * and pagerAdapter, which setReviewCount changes. The favourite state is read from
 * activity.favorited, and the button itself is handed to activity.bindFavorButton. Every tab
 * fragment is given the shop's object id.
 */
package com.ixdelin.mobile.module.business.widget;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.fragments.ReviewFragment;
import com.ixdelin.mobile.module.business.fragments.ShopProductFragment;
import com.ixdelin.mobile.module.business.fragments.ShopSimpleInfoFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop home of the free layout (show type 4), drawn into ShopActivity's content: the shop's
 * name with favourite and cart buttons, and tabs of products (cards), reviews and shop details.
 */
public class FreeLayoutShopView {

    private final ShopActivity activity;
    private final BusinessShop shop;
    private View rootView;
    private FragmentTabAdapter pagerAdapter;
    private final List<String> titles = new ArrayList<>();

    public FreeLayoutShopView(ShopActivity activity, BusinessShop shop) {
        this.activity = activity;
        this.shop = shop;
    }

    public void init() {
        rootView = activity.getLayoutInflater().inflate(R.layout.mbusiness_view_free_layout_shop, activity.contentLayout, false);
        // Inflating without attaching and then adding at index 0 puts the page before the other
        // children of contentLayout.
        activity.contentLayout.addView(rootView, 0);
        ((TextView) rootView.findViewById(R.id.free_shop_name)).setText(shop.getName());
        activity.bindFavorButton((ImageButton) rootView.findViewById(R.id.free_favor));
        // This shows the current favourite state at once rather than waiting for the next change.
        updateFavor();
        rootView.findViewById(R.id.free_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CartActivity.class));
            }
        });
        // The badge is filled once here. Later cart changes only show when refreshCart is called
        // again.
        refreshCart();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(ShopProductFragment.newInstance(shop.getObjectId(), 1));
        fragments.add(ReviewFragment.newInstance(shop.getObjectId()));
        fragments.add(ShopSimpleInfoFragment.newInstance(shop.getObjectId()));
        // The titles follow the fragments' order. setReviewCount relies on the review title being
        // at index 1.
        titles.add(activity.getString(R.string.bbc_waimai_tab_title_product));
        titles.add(activity.getString(R.string.bbc_waimai_tab_title_review));
        titles.add(activity.getString(R.string.bbc_waimai_tab_title_merchant));
        pagerAdapter = new FragmentTabAdapter(activity.getSupportFragmentManager(), fragments, titles);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.free_view_pager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) rootView.findViewById(R.id.free_tab_layout)).setupWithViewPager(viewPager);
    }

    /**
     * The icon follows activity.favorited. It needs init to have run, because rootView is null
     * before that.
     */
    public void updateFavor() {
        ((ImageButton) rootView.findViewById(R.id.free_favor)).setImageResource(activity.favorited
                ? R.drawable.ic_shop_home_collection : R.drawable.ic_shop_home_uncollection);
    }

    /** The cart badge: the number of items in the cart. */
    public void refreshCart() {
        // This sums quantities, not entries. Counts of 2 and 3 give 5, a total of 120 shows as
        // "99+", and 0 hides the badge.
        int count = 0;
        for (ProductData data : CartManager.getInstance(activity).getProducts()) {
            count += data.getCount();
        }
        Button badge = (Button) rootView.findViewById(R.id.free_cart_num);
        badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public void setReviewCount(int count) {
        // A count of zero or less leaves the title as it is, and so does any call made before
        // init.
        if (count > 0 && pagerAdapter != null) {
            titles.set(1, activity.getString(R.string.bbc_waimai_tab_title_review) + "(" + count + ")");
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
