package com.ixdelin.mobile.module.common.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.tianma.yigou.R;

/**
 * Module switches of the build.
 */
public class AppConfigUtil {

    /**
     * The multi-shop mall module is in when its integer resource is below 1001.
     */
    public static boolean isBusinessEnabled() {
        return CommonLibApp.getInstance().getResources().getInteger(R.integer.business) < 1001;
    }

    /**
     * Whether the mall home page lays itself out from the platform's visual config
     * (platformVisualManagement blocks); off, it shows the fixed home areas.
     */
    public static boolean useVisualConfig = CommonLibApp.getInstance().getResources().getBoolean(R.bool.bbc_home_visual_config);

    /** The mall home toolbar lies transparent over the top banner and darkens as the page scrolls. */
    public static boolean isAlphaStyle() {
        return CommonLibApp.getInstance().getResources().getBoolean(R.bool.bbc_home_alpha_toolbar);
    }

    /** The first row of the home page leaves room for the banner behind the toolbar. */
    public static boolean shouldOffsetFirstItem() {
        return isAlphaStyle();
    }

    /** The home page ends with the paged list of products. */
    public static boolean shouldLoadMore() {
        return CommonLibApp.getInstance().getResources().getBoolean(R.bool.bbc_home_bottom_products);
    }

    /** 0 a search field in the toolbar, 1 the title with a search button. */
    public static int getSearchStyle() {
        return CommonLibApp.getInstance().getResources().getInteger(R.integer.bbc_home_search_style);
    }

    /** The platform's mall layout style (settings bbc_layout_style): 2 sets the home blocks closer together. */
    public static int getLayoutMode() {
        return CommonLibApp.STATUS_DEFAULT;
    }

    /** The space above a home block in pixels: its configured spacing, else 8dp. */
    public static int getBlockSpacing(HPVisualConfigBBC.Block.Config config) {
        Integer spacing = config == null ? null : config.getSpacing();
        return DensityUtils.dpToPx(CommonLibApp.getInstance(), spacing == null ? 8 : spacing);
    }

    /** Shows the home page background of the visual config behind the list, or hides the view. */
    public static void loadBackground(ImageView view) {
        HPVisualConfigBBC config = CommonLibApp.getInstance().getHpVisualConfigBBC();
        if (view == null) {
            return;
        }
        if (config == null || TextUtils.isEmpty(config.getBackground())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            Glide.with(view.getContext()).load(config.getBackground()).into(view);
        }
    }

    /** A flat row: no card corners or shadow. */
    public static void hideCardStyle(View view) {
        if (view instanceof CardView) {
            ((CardView) view).setCardElevation(0);
            ((CardView) view).setRadius(0);
        }
    }

    /** A card row: rounded corners and a light shadow. */
    public static void showCardStyle(View view) {
        if (view instanceof CardView) {
            ((CardView) view).setCardElevation(DensityUtils.dpToPx(view.getContext(), 1));
            ((CardView) view).setRadius(DensityUtils.dpToPx(view.getContext(), 4));
        }
    }

    /** A card row with the given corner radius (dp) when card is set, else a flat row. */
    public static void setCardStyle(View view, boolean card, int radius) {
        if (!card) {
            hideCardStyle(view);
        } else if (view instanceof CardView) {
            ((CardView) view).setCardElevation(DensityUtils.dpToPx(view.getContext(), 1));
            ((CardView) view).setRadius(DensityUtils.dpToPx(view.getContext(), radius));
        }
    }

    public static void applyCardCorners(View view, boolean card, int radius) {
        setCardStyle(view, card, radius);
    }

    public static void applyCardRadius(View view, boolean card, int radius) {
        setCardStyle(view, card, radius);
    }

    public static void setCornerRadius(View view, boolean card, int radius) {
        setCardStyle(view, card, radius);
    }

    public static void clearCardStyle(View view) {
        hideCardStyle(view);
    }

    /** A card row in the card layout style (2), else a flat one. */
    public static void applyCardStyle(View view) {
        if (getLayoutMode() == 2) {
            showCardStyle(view);
        } else {
            hideCardStyle(view);
        }
    }

    public static int getCardStyle() {
        return getLayoutMode();
    }

    public static int getUiStyle() {
        return getLayoutMode();
    }
}
