/*
 * Builds one card page per member level for a ViewPager. instantiateItem inflates the card layout
 * and fills in the level name. It shows the current tag only where the level id equals the id
 * given at construction, and loads the background picture with Glide when the level has one.
 * destroyItem removes the page view from the container.
 */
package com.ixdelin.mobile.appmaker.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The member-level cards of the benefits page, one page each: the level's card picture and name,
 * and a "current level" tag on the member's own level.
 */
public class LevelCardAdapter extends PagerAdapter {

    private final Context context;
    private final List<MemberLevel> levels;
    /**
     * This value is compared with each MemberLevel.getId(). A value that matches no level leaves
     * every tag hidden.
     */
    private final int currentLevelId;

    public LevelCardAdapter(Context context, List<MemberLevel> levels, int currentLevelId) {
        this.context = context;
        this.levels = levels;
        this.currentLevelId = currentLevelId;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MemberLevel level = levels.get(position);
        // The view is inflated with attachToRoot false, so it takes its layout params from the
        // container but is added to it explicitly below. That same view is then returned as the
        // page key.
        View view = LayoutInflater.from(context).inflate(R.layout.mcommon_item_level_card, container, false);
        ((TextView) view.findViewById(R.id.tv_level_card_name)).setText(level.getName());
        view.findViewById(R.id.tv_level_card_current).setVisibility(level.getId() == currentLevelId ? View.VISIBLE : View.GONE);
        // A level with an empty or null background skips the Glide load, and its image view stays
        // as the layout defines it.
        if (!TextUtils.isEmpty(level.getMemberCodeBackground())) {
            Glide.with(context).load(ImageUrlUtils.getImageUrl(context, level.getMemberCodeBackground(), -1, 0))
                    .into((ImageView) view.findViewById(R.id.iv_level_card_bg));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
