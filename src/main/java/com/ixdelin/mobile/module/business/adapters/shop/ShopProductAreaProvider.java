/*
 * Fills one shop home item of area type 4: a header, a "more" entry and a nested list of products.
 * convert casts the area and calls render. render sets the margins and the optional brand image,
 * then draws the header as either text or an image and connects the more button when a shop id is
 * present. Finally it prepares the nested RecyclerView, choosing the item decoration and layout
 * manager from the area's product style. It then attaches a new ShopProductAdapter that uses the
 * same style value, so the span counts and per-style item caps match.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.shop.ShopSecondaryCategoryProductsActivity;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ShopProductArea;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

public class ShopProductAreaProvider extends BaseItemProvider {

    /**
     * When null or empty, the more button is hidden and no click action is attached.
     */
    String shopId;

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        Area area = (Area) data;
        render(helper, area);
    }

    public ShopProductAreaProvider(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Matches this provider to areas of item view type 4 in the host multi-type adapter.
     */
    @Override
    public int getItemViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_item_shop_area_products_home;
    }

    /**
     * The area must actually be a ShopProductArea, or the cast throws ClassCastException.
     */
    public void render(BaseViewHolder holder, Area area) {
        final ShopProductArea productArea = (ShopProductArea) area;
        View view = holder.itemView;
        LinearLayout bottomLayout = (LinearLayout) holder.findView(BusinessResource.ViewIds.bottom_layout);

        ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
        // The top margin is the area's separate height in dp, and the side margins are a fixed 8dp
        // each.
        marginLayout.topMargin = DensityUtils.dp2px(getContext(), productArea.getSeparateHeight());
        marginLayout.leftMargin = DensityUtils.dp2px(getContext(), 8);
        marginLayout.rightMargin = DensityUtils.dp2px(getContext(), 8);
        holder.itemView.setLayoutParams(marginLayout);

        final View headLayout = view.findViewById(BusinessResource.ViewIds.head_layout);
        headLayout.setBackgroundResource(BusinessResource.Colors.transparents);

        // With a brand image the background card is shown and the image is loaded at 140dp height;
        // with none the card is hidden.
        if (!TextUtils.isEmpty(productArea.getBrandImg())) {
            holder.setVisible(BusinessResource.ViewIds.bg_image_card, true);
            Glide.with(getContext())
                    .load(ImageUrlUtils.buildImageUrl(getContext(), productArea.getBrandImg(), -1, DensityUtils.dp2px(getContext(), 140)))
                    .apply(ImageSlideViewerActivity.defaultOptions)
                    .into((ImageView) holder.findView(BusinessResource.ViewIds.bg_image));
            AppConfigUtil.setCardStyle(holder.findView(BusinessResource.ViewIds.bg_image_card), true, AreaTypeUtils.getInstance().getConfig().cardRadius);
        } else {
            holder.setGone(BusinessResource.ViewIds.bg_image_card, true);
        }

        final TextView middle = (TextView) view.findViewById(BusinessResource.ViewIds.middle);
        final TextView right = (TextView) view.findViewById(BusinessResource.ViewIds.right);

        // An empty more-button text falls back to a default label, and an empty title falls back
        // to a default area name.
        final String moreText = TextUtils.isEmpty(productArea.getMoreBtnText()) ? "更多" : productArea.getMoreBtnText();
        final String title = TextUtils.isEmpty(productArea.getTitleName()) ? "商品区块" : productArea.getTitleName();
        // Head type 0 draws a text title with two side lines and no card; any other value shows
        // the head image inside a card with a 4dp radius.
        if (productArea.getHeadType() == 0) {
            AppConfigUtil.clearCardStyle(holder.findView(BusinessResource.ViewIds.card_view_header));
            holder.findView(BusinessResource.ViewIds.card_view_header).setBackgroundResource(BusinessResource.Colors.transparents);
            holder.setVisible(BusinessResource.ViewIds.middle_layout, true);
            holder.setVisible(BusinessResource.ViewIds.middle, true);
            holder.setGone(BusinessResource.ViewIds.iv_title, true);
            middle.setText(productArea.getTitleName());
            if (!TextUtils.isEmpty(productArea.getTitleColor())) {
                // Color.parseColor throws on a malformed value; the exception is swallowed, so the
                // title and lines keep their previous colors.
                try {
                    middle.setTextColor(Color.parseColor(productArea.getTitleColor()));
                    holder.findView(BusinessResource.ViewIds.line_middle_left).setBackgroundColor(Color.parseColor(productArea.getTitleColor()));
                    holder.findView(BusinessResource.ViewIds.line_middle_right).setBackgroundColor(Color.parseColor(productArea.getTitleColor()));
                } catch (Exception ignored) {
                }
            }
        } else {
            AppConfigUtil.setCardStyle(holder.findView(BusinessResource.ViewIds.card_view_header), true, DensityUtils.dp2px(getContext(), 4));
            holder.setGone(BusinessResource.ViewIds.middle, true);
            holder.setVisible(BusinessResource.ViewIds.iv_title, true);
            Glide.with(getContext())
                    .load(ImageUrlUtils.buildImageUrl(getContext(), productArea.getHeadImg(), -1, 0))
                    .apply(ImageSlideViewerActivity.defaultOptions)
                    .into((ImageView) holder.findView(BusinessResource.ViewIds.iv_title));
        }
        headLayout.setVisibility(View.VISIBLE);

        DebugLog.log(title);
        right.setText(moreText);

        // The click opens the secondary category products screen for this area, passing the title,
        // source code 33, area key, management id and shop id.
        View.OnClickListener listener = null;
        if (!TextUtils.isEmpty(shopId)) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShopSecondaryCategoryProductsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("come_from", 33);
                    intent.putExtra("area_key", productArea.getRecommendArea());
                    intent.putExtra("management_id", productArea.managementId);
                    intent.putExtra("shop_id", shopId);
                    intent.putExtra("title_name", productArea.getTitleName());
                    getContext().startActivity(intent);
                }
            };
        }
        // The more button is visible only when a listener was created, so its state always follows
        // shopId.
        if (listener == null)
            right.setVisibility(View.GONE);
        else {
            right.setOnClickListener(listener);
            right.setVisibility(View.VISIBLE);
        }

        // Nested scrolling and focus are turned off so the inner list stays inside the outer
        // feed's scrolling and does not take focus.
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(BusinessResource.ViewIds.recycler_view);
        recyclerView.setBackgroundResource(BusinessResource.Colors.transparents);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Holders are reused across binds, so the check stops decorations from piling up; the one
        // added keeps the style it was first created with.
        if (recyclerView.getItemDecorationCount() == 0)
            addItemDecorationForStyle(recyclerView, productArea.getProductStyle());

        // The layout manager is replaced on every bind, so a reused view takes on the current
        // area's column count.
        setLayoutManagerForStyle(recyclerView, productArea.getProductStyle());

        // A new adapter is built on each bind from the area's products and style, and it caps how
        // many rows appear.
        ShopProductAdapter mAdapter = new ShopProductAdapter(getContext(), productArea.getProducts(), productArea.getProductStyle());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 根据商品显示类型设置对应的LayoutManager
     */
    private void setLayoutManagerForStyle(RecyclerView recyclerView, int productStyle) {
        // Styles 1 and 5 and any unknown style use a vertical list; styles 2 and 4 use two
        // columns; style 3 uses three.
        switch (productStyle) {
            case 1:
            case 5:
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                break;
            case 2:
            case 4:
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                break;
            case 3:
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                break;
            default:
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                break;
        }
    }

    /**
     * 根据商品显示类型添加对应的ItemDecoration
     */
    private void addItemDecorationForStyle(RecyclerView recyclerView, int productStyle) {
        // Offsets are worked out for each child on each layout pass from the style captured when
        // the decoration was added.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // divider is 1dp converted to pixels, while the literal 1 and 2 offsets below are
                // raw pixels.
                int divider = DensityUtils.dp2px(view.getContext(), 1);
                outRect.left = 0;
                outRect.top = 0;
                outRect.right = 0;
                outRect.bottom = 0;
                // Styles 1 and 5 and any unknown style keep only this 2px bottom gap.
                outRect.bottom = 2;
                switch (productStyle) {
                    case 2:
                    case 4:
                        // In two columns, even adapter positions are the left column and get a 1dp
                        // left inset, and odd positions get 2px left and 1dp right.
                        if (parent.getChildAdapterPosition(view) % 2 == 0) {
                            outRect.left = divider;
                        } else {
                            outRect.left = 2;
                            outRect.right = divider;
                        }
                        outRect.bottom = 1;
                        break;

                    case 3:
                        if (parent.getChildAdapterPosition(view) % 2 == 0) {
                            outRect.left = 2;
                            outRect.right = 2;
                        } else if (parent.getChildAdapterPosition(view) % 3 == 0) {
                            outRect.right = divider;
                        } else {
                            outRect.left = divider;
                        }
                        // Three-column items get a 1px bottom gap.
                        outRect.bottom = 1;
                        break;
                    case 1:
                    case 5:
                    default:

                        break;
                }
            }
        });
    }
}
