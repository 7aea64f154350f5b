/*
 * Binds an advertisement area row on a shop page, casting the item to AdvArea and choosing its
 * look from the advert style. Style 1 fills a BGABanner carousel with the area's banners. Styles 2
 * to 5 hide the carousel and arrange up to four CardViews in a fixed grid by setting their
 * visibility and ConstraintLayout percent widths. Each card's image view and banner index then go
 * to loadAdvImage, which loads the image and sets or clears the card's click target.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.AdvArea;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.widget.PPImageView;

import java.util.List;

class AdvAreaProvider extends BaseItemProvider {

    /**
     * Half the screen width in pixels. It is recomputed on every fixed-grid bind and used only to
     * derive the row height.
     */
    private int itemWidth;

    @Override
    public int getItemViewType() {
        // The multi-type adapter routes items of view type 3 to this provider, so this value must
        // match the type assigned to advertisement areas.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mbusiness_item_home_ad_shop;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        // The item must be an AdvArea; any other type fails the casts here and in bindAdvArea with
        // a ClassCastException.
        bindAdvArea(helper, (Area) data);
    }

    public void bindAdvArea(BaseViewHolder helper, Area data) {
        AdvArea advArea = (AdvArea) data;
        // Corners are applied to the first card only when a shared style config exists; otherwise
        // the layout's own corners remain.
        if (AreaTypeUtils.getInstance().getStyleConfig() != null) {
            AppConfigUtil.applyCardCorners(helper.findView(R.id.card_view_0), true, AreaTypeUtils.getInstance().getStyleConfig().cardRadius);
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // Top spacing is the block settings' separateHeight in dp, or 0 when either settings
        // object is missing; the 8 dp side margins are set in both cases.
        marginLayoutParams.topMargin = data.getShopBlockes() != null && data.getShopBlockes().settingsResult != null
                ? DensityUtils.dp2px(getContext(), data.getShopBlockes().settingsResult.separateHeight) : 0;
        marginLayoutParams.leftMargin = DensityUtils.dp2px(getContext(), 8);
        marginLayoutParams.rightMargin = DensityUtils.dp2px(getContext(), 8);
        helper.itemView.setLayoutParams(marginLayoutParams);
        // style 1 shows a sliding banner, the other styles a fixed grid of cards
        if (advArea.getAdvStyle() == 1) {
            BGABanner banner = helper.findView(R.id.banner_view);
            // The carousel row gets a fixed 158 dp height, written into the item view's existing
            // layout params.
            helper.itemView.getLayoutParams().height = DensityUtils.dp2px(context, 158);
            helper.setVisible(R.id.banner_view, true);
            helper.setGone(R.id.layout_fixed_layout, true);
            // setData takes the item layout id and the banner list, and BGABanner inflates one
            // page per banner for fillBannerItem to fill; the null tip list means no captions.
            banner.setData(R.layout.mbusiness_item_shop_banner, advArea.getBanners(), null);
            banner.setAdapter(new BGABanner.Adapter<ConstraintLayout, NewBanner>() {
                @Override
                public void fillBannerItem(BGABanner banner, final ConstraintLayout itemView, final NewBanner model, int position) {
                    PPImageView imageView = itemView.findViewById(R.id.banner_image);
                    imageView.setImageUrl(model.getBannerImageUrl());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A banner without a jump URL can still be tapped, but the tap does
                            // nothing.
                            if (!TextUtils.isEmpty(model.getJumpUrl())) {
                                ActionUtil.handleJump(getContext(), model.getJumpUrl(), model.getBannerName());
                            }
                        }
                    });
                }
            });
            banner.setIndicatorVisibility(false);
        } else {
            // The row height is 1.1 times half the screen width; on a 1080 px screen itemWidth is
            // 540 and the height is (int) 594.0 = 594 px.
            itemWidth = DensityUtils.getScreenWidth(getContext()) / 2;
            helper.setGone(R.id.banner_view, true);
            helper.setVisible(R.id.layout_fixed_layout, true);
            ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
            layoutParams.height = (int) (itemWidth * 1.1);
            CardView cardOne = helper.findView(R.id.card_view_1);
            CardView cardTwo = helper.findView(R.id.card_view_2);
            CardView cardThree = helper.findView(R.id.card_view_3);
            CardView cardFour = helper.findView(R.id.card_view_4);
            ImageView imageOne = helper.findView(R.id.pic1);
            ImageView imageTwo = helper.findView(R.id.pic2);
            ImageView imageThree = helper.findView(R.id.pic3);
            ImageView imageFour = helper.findView(R.id.pic4);

            ConstraintLayout.LayoutParams params;
            // Banners are matched to cards by position. Each branch below sets the visibility of
            // all four cards but sets widths only for the cards it shows, so hidden cards keep
            // earlier widths.
            List<NewBanner> banners = advArea.getBanners();
            // Style 3: card 1 takes a full percent width and cards 2 and 3 half each, showing
            // banners 0, 1 and 2.
            if (advArea.getAdvStyle() == 3) {
                cardOne.setVisibility(View.VISIBLE);
                cardFour.setVisibility(View.GONE);
                cardTwo.setVisibility(View.VISIBLE);
                cardThree.setVisibility(View.VISIBLE);

                params = (ConstraintLayout.LayoutParams) cardOne.getLayoutParams();
                params.matchConstraintPercentWidth = 1.0f;
                params = (ConstraintLayout.LayoutParams) cardTwo.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;
                params = (ConstraintLayout.LayoutParams) cardThree.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;

                loadAdvImage(imageOne, banners, 0);
                loadAdvImage(imageTwo, banners, 1);
                loadAdvImage(imageThree, banners, 2);

            } else if (advArea.getAdvStyle() == 2) {
                // Style 2: cards 1 and 2 both take a full width and show banners 0 and 1, while
                // cards 3 and 4 are hidden.
                cardOne.setVisibility(View.VISIBLE);
                cardFour.setVisibility(View.GONE);
                cardTwo.setVisibility(View.VISIBLE);
                cardThree.setVisibility(View.GONE);

                params = (ConstraintLayout.LayoutParams) cardOne.getLayoutParams();
                params.matchConstraintPercentWidth = 1.0f;
                params = (ConstraintLayout.LayoutParams) cardTwo.getLayoutParams();
                params.matchConstraintPercentWidth = 1.0f;

                loadAdvImage(imageOne, banners, 0);
                loadAdvImage(imageTwo, banners, 1);
            } else if (advArea.getAdvStyle() == 4) {
                // Style 4: cards 1 and 4 take half width and card 2 full width; banner 1 goes to
                // card 4, so the image order is card 1, card 4, card 2.
                cardOne.setVisibility(View.VISIBLE);
                cardFour.setVisibility(View.VISIBLE);
                cardTwo.setVisibility(View.VISIBLE);
                cardThree.setVisibility(View.GONE);

                params = (ConstraintLayout.LayoutParams) cardOne.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;
                params = (ConstraintLayout.LayoutParams) cardFour.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;
                params = (ConstraintLayout.LayoutParams) cardTwo.getLayoutParams();
                params.matchConstraintPercentWidth = 1.0f;

                loadAdvImage(imageOne, banners, 0);
                loadAdvImage(imageFour, banners, 1);
                loadAdvImage(imageTwo, banners, 2);
            } else if (advArea.getAdvStyle() == 5) {
                // Style 5: all four cards take half width and are filled in the order card 1, 4,
                // 2, 3 with banners 0 to 3. Any other style value leaves the cards as an earlier
                // bind set them.
                cardOne.setVisibility(View.VISIBLE);
                cardFour.setVisibility(View.VISIBLE);
                cardTwo.setVisibility(View.VISIBLE);
                cardThree.setVisibility(View.VISIBLE);

                params = (ConstraintLayout.LayoutParams) cardOne.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;
                params = (ConstraintLayout.LayoutParams) cardFour.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;
                params = (ConstraintLayout.LayoutParams) cardTwo.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;
                params = (ConstraintLayout.LayoutParams) cardThree.getLayoutParams();
                params.matchConstraintPercentWidth = 0.5f;

                loadAdvImage(imageOne, banners, 0);
                loadAdvImage(imageFour, banners, 1);
                loadAdvImage(imageTwo, banners, 2);
                loadAdvImage(imageThree, banners, 3);
            }
        }
    }

    /**
     * Loads the banner at the given index into the view and wires its click. A null list, an index
     * at or past the list size, or a null entry returns early and leaves the view's previous image
     * and listener in place. For example, a style 5 area with two banners fills cards 1 and 4
     * only.
     */
    private void loadAdvImage(ImageView view, List<NewBanner> list, int index) {
        if (list == null)
            return;

        NewBanner banner = null;
        if (list.size() > index) {
            banner = list.get(index);
        }
        if (banner == null)
            return;

        // The URL is formatted, passed through getResizedUrl with 180 and 0, and shown
        // center-cropped with the default item placeholder while it loads.
        ImageLoader2.with(getContext())
                .load(ImageUrlUtils.getResizedUrl(getContext(),
                        ImageUrlUtils.formatUrl(banner.getBannerImageUrl()), 180, 0))
                .placeholder(R.mipmap.def_item)
                .centerCrop(true)
                .into(view);

        if (!TextUtils.isEmpty(banner.getJumpUrl())) {
            // A final local copy lets the anonymous listener capture the banner.
            final NewBanner clicked = banner;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionUtil.handleJump(getContext(), clicked.getJumpUrl(), clicked.getBannerName());
                }
            });
        } else {
            // Clearing the listener stops a reused view from jumping to a target bound by an
            // earlier item.
            view.setOnClickListener(null);
        }
    }
}
