/*
 * Serves as both adapter and page listener of one ViewPager. setBanners swaps the data and
 * refreshes pager and dots, and the pager then builds a page from each banner as it needs one.
 * Each page is a centre-cropped picture whose tap opens that banner's jump link.
 */
package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a banner pager with pictures and keeps its page dots in step; a tap opens the banner's
 * jump link.
 */
public class BannerPagerHelper extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private final Context context;
    private final ViewPager pager;
    private final Indicator indicator;
    private final List<NewBanner> banners = new ArrayList<>();

    public BannerPagerHelper(Context context, ViewPager pager, Indicator indicator) {
        this.context = context;
        this.pager = pager;
        this.indicator = indicator;
        // Registered in the constructor, so the pager is driven by this instance from the start;
        // the list begins empty, giving zero pages until setBanners.
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    public void setBanners(List<NewBanner> list) {
        // Copies the entries, so later changes to the caller's list do not reach the pager; a null
        // list simply empties it.
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        notifyDataSetChanged();
        indicator.setCount(banners.size());
        // Read back from the pager after the refresh, so the dot follows the page the pager now
        // shows.
        indicator.setCurrentPosition(pager.getCurrentItem());
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every existing page count as removed on notifyDataSetChanged, so all
        // pages are rebuilt with the new banners instead of keeping stale images.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final NewBanner banner = banners.get(position);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.with(context).load(banner.getBannerImageUrl()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtil.handleJump(context, banner.getJumpUrl(), banner.getBannerName());
            }
        });
        container.addView(image);
        // The view itself is the page key: isViewFromObject matches it by identity and destroyItem
        // casts it back to View.
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setCurrentPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
