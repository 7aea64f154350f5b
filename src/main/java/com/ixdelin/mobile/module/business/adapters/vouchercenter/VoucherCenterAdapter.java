/*
 * Binds a mixed list of vouchers in three layouts: view type 1 for a shop voucher, 2 for a product
 * voucher and 3 for a centre voucher. convert hands each item to bindVoucher, which switches on
 * the holder's view type and fills the value, threshold, title and buttons of that layout. Two
 * pieces of state steer every bind: isSelfMode, fixed by the constructor, swaps the claim and use
 * buttons for a share button and hides the progress bar, while countMap, which callers fill
 * through getGetCountMap, marks vouchers as claimed and overrides their counts. Because holders
 * are recycled, each branch sets every toggled view both ways instead of relying on the layout
 * default.
 */
package com.ixdelin.mobile.module.business.adapters.vouchercenter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.models.CenterVoucher;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.PPImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoucherCenterAdapter extends BaseMultiItemQuickAdapter<CenterVoucher, BaseViewHolder> {

    /**
     * Keyed by voucher objectId; a key marks that voucher as claimed on its next bind, and its
     * value replaces getCount in the progress figures.
     */
    private Map<String, Integer> countMap = new HashMap<>();//CenterVoucher id-->>getCount

    /**
     * Fixed at construction; when true, no progress bar is shown and the share button replaces
     * claim and use in all three types.
     */
    private boolean isSelfMode;

    public VoucherCenterAdapter(List<CenterVoucher> data, boolean isSelfMode) {
        super(data);
        // Each type number maps to its layout, and the item's type decides both the layout and
        // which case of bindVoucher runs.
        addItemType(1, BusinessResource.LayoutIds.mbusiness_item_voucher_type_shop);
        addItemType(2, BusinessResource.LayoutIds.mbusiness_item_voucher_type_product);
        addItemType(3, BusinessResource.LayoutIds.mbusiness_item_voucher_type_centre);
        this.isSelfMode = isSelfMode;
    }

    /**
     * Returns the live map, not a copy, so entries a caller puts take effect on the next bind of
     * that voucher, for example after notifyItemChanged.
     */
    public Map<String, Integer> getGetCountMap() {
        return countMap;
    }

    @Override
    protected void convert(BaseViewHolder helper, CenterVoucher item) {
        bindVoucher(helper, item);
    }

    protected void bindVoucher(BaseViewHolder helper, CenterVoucher voucher) {
        // Each case looks up view ids from the layout registered for its type in the constructor,
        // so cases and layouts must stay paired.
        switch (helper.getItemViewType()) {
            case 1:
                CircleImageView imageView = helper.findView(BusinessResource.ViewIds.civ_shop_name);
                TextView voucher_title = helper.findView(BusinessResource.ViewIds.tv_voucher_title);
                ProgressBar progress = helper.findView(BusinessResource.ViewIds.progress);
                TextView voucher_value = helper.findView(BusinessResource.ViewIds.voucher_value);
                TextView voucher_limit = helper.findView(BusinessResource.ViewIds.voucher_use_limit);
                TextView voucher_distance = helper.findView(BusinessResource.ViewIds.tv_shop_distance);
                // A shop row shows the first nested voucher and that voucher's first usable mall;
                // get(0) throws on an empty list, so type 1 items need both lists non-empty.
                CenterVoucher centerVoucher = voucher.vouchers.get(0);
                CenterVoucher.UsableMall usableMall = centerVoucher.usableMalls.get(0);
                // The mall logo is requested as a 90 by 90 thumbnail.
                Glide.with(getContext())
                        .load(ImageUrlUtils.getThumbnailUrl(getContext(), usableMall.logo, 90, 90))
                        .apply(ImageSlideViewerActivity.defaultOptions)
                        .into(imageView);

                // isGet is written onto the model and this adapter never clears it, so the voucher
                // stays claimed in later binds even if its key is removed.
                if (countMap.containsKey(centerVoucher.objectId)) {
                    centerVoucher.isGet = true;
                }
                if (centerVoucher.maxGetCount > 0 && !isSelfMode) {
                    helper.setVisible(BusinessResource.ViewIds.progress_layout, true);
                    int voucherCount = centerVoucher.getCount;
                    if (countMap.containsKey(centerVoucher.objectId)) {
                        voucherCount = countMap.get(centerVoucher.objectId);
                    }
                    // Integer division truncates: getCount 30 of maxGetCount 120 gives "剩25%" (1
                    // of 3 gives 33), and the bar runs from 0 to 120 and is set to 120 - 30 = 90.
                    // The maxGetCount > 0 check above keeps this from dividing by zero.
                    int progressInt = voucherCount * 100 / centerVoucher.maxGetCount;
                    helper.setText(BusinessResource.ViewIds.progress_text, String.format("剩%d%%", progressInt));
                    progress.setMax(centerVoucher.maxGetCount);
                    progress.setProgress(centerVoucher.maxGetCount - voucherCount);
                } else {
                    // setGone collapses the layout so it takes no space when there is no cap or in
                    // self mode.
                    helper.setGone(BusinessResource.ViewIds.progress_layout, true);
                }
                // In self mode only the share button shows; the received badge still follows
                // isGet.
                if (isSelfMode) {
                    helper.setVisible(BusinessResource.ViewIds.tv_shop_share_now, true);
                    helper.setGone(BusinessResource.ViewIds.tv_shop_goto_use, true);
                    helper.setGone(BusinessResource.ViewIds.tv_shop_get_voucher_now, true);
                    if (centerVoucher.isGet) {
                        helper.setVisible(BusinessResource.ViewIds.voucher_type_received, true);
                    } else {
                        helper.setGone(BusinessResource.ViewIds.voucher_type_received, true);
                    }
                } else {
                    helper.setGone(BusinessResource.ViewIds.tv_shop_share_now, true);
                    // A claimed voucher hides the claim button and shows the use button and the
                    // received badge; an unclaimed one reverses all three.
                    if (centerVoucher.isGet) {
                        helper.setGone(BusinessResource.ViewIds.tv_shop_get_voucher_now, true);
                        helper.setVisible(BusinessResource.ViewIds.tv_shop_goto_use, true);
                        helper.setVisible(BusinessResource.ViewIds.voucher_type_received, true);
                    } else {
                        helper.setVisible(BusinessResource.ViewIds.tv_shop_get_voucher_now, true);
                        helper.setGone(BusinessResource.ViewIds.tv_shop_goto_use, true);
                        helper.setGone(BusinessResource.ViewIds.voucher_type_received, true);
                    }
                }

                voucher_title.setText(centerVoucher.name);
                // With a threshold, the limit text fills the voucher_use_limit format with
                // manJianMoney; without one, it takes the no-threshold string resource.
                if (centerVoucher.manJian) {
                    voucher_limit.setText(String.format(getContext().getResources().getString(BusinessResource.StringIds.voucher_use_limit),
                            DensityUtils.formatPrice(centerVoucher.manJianMoney)));
                } else {
                    voucher_limit.setText(getContext().getResources().getString(BusinessResource.StringIds.center_voucher_get_no_limit));
                }

                // voucherType 0 is shown as a formatted amount; any other value is shown as a
                // discount string.
                if(centerVoucher.voucherType == 0){
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    String valueText = String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost_with_add), DensityUtils.formatPrice(centerVoucher.faceValue));
                    spannableString.append(valueText);
                    // The first character of the formatted amount is set at 12sp and the rest at
                    // 20sp; span ends are exclusive, so 0..1 covers only that character.
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 12)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 20)), 1, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    voucher_value.setText(spannableString);
                }else{
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    String valueText = centerVoucher.discountStr + "折";
                    spannableString.append(valueText);
                    // For discounts the number is large and the trailing 折 small: discountStr
                    // "8.5" gives "8.5折", with characters 0..3 at 20sp and 3..4 at 12sp.
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 20)), 0, valueText.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 12)), valueText.length() -1, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    voucher_value.setText(spannableString);
                }

                // Distance is held in kilometres. Above 1 it shows in km with two decimals, so 1.5
                // gives "1.50Km"; 1 or less, including exactly 1, goes through kmToMeters and is
                // shown with an "m" suffix.
                if (centerVoucher.distance > 1f) {
                    voucher_distance.setText(String.format("%.2f", centerVoucher.distance) + "Km");
                } else {
                    voucher_distance.setText(String.format("%.2f", DensityUtils.kmToMeters(centerVoucher.distance).floatValue()) + "m");
                }
                break;
            case 2:
                StringBuilder titleBuilder = new StringBuilder();
                // The title joins 限, the first usable mall's name and a products phrase; useType 1
                // picks 全部商品 and any other value 部分商品. The mall list must not be empty, or get(0)
                // throws.
                titleBuilder.append("限" + voucher.usableMalls.get(0).name);
                if (voucher.useType == 1) {
                    titleBuilder.append("全部商品");
                } else {
                    titleBuilder.append("部分商品");
                }
                // The same claim marking as type 1, done before the buttons below read isGet.
                if (countMap.containsKey(voucher.objectId)) {
                    voucher.isGet = true;
                }

                helper.setText(BusinessResource.ViewIds.tv_voucher_title, titleBuilder);
                if (voucher.distance > 1f) {
                    helper.setText(BusinessResource.ViewIds.tv_shop_distance, String.format("%.2f", voucher.distance) + "Km");
                } else {
                    helper.setText(BusinessResource.ViewIds.tv_shop_distance, String.format("%.2f", DensityUtils.kmToMeters(voucher.distance).floatValue()) + "m");
                }
                if (voucher.manJian) {
                    helper.setText(BusinessResource.ViewIds.voucher_use_limit, String.format(getContext().getResources().getString(BusinessResource.StringIds.voucher_use_limit),
                            DensityUtils.formatPrice(voucher.manJianMoney)));
                } else {
                    // Unlike types 1 and 3, the no-threshold text here is a literal, not a string
                    // resource.
                    helper.setText(BusinessResource.ViewIds.voucher_use_limit, "无门槛券");
                }
                if(voucher.voucherType == 0){
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    String valueText = String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost_with_add), DensityUtils.formatPrice(voucher.faceValue));
                    spannableString.append(valueText);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 12)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 20)), 1, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(BusinessResource.ViewIds.voucher_value, spannableString);
                }else{
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    String valueText = voucher.discountStr + "折";
                    spannableString.append(valueText);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 20)), 0, valueText.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 12)), valueText.length() -1, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(BusinessResource.ViewIds.voucher_value, spannableString);
                }

                // The product layout has its own progress bar and text ids, but it collapses the
                // same progress_layout id as type 1.
                ProgressBar voucherProgress = helper.findView(BusinessResource.ViewIds.voucher_progress);
                if (voucher.maxGetCount > 0 && !isSelfMode) {
                    helper.setVisible(BusinessResource.ViewIds.progress_layout, true);
                    int voucherCount = voucher.getCount;
                    if (countMap.containsKey(voucher.objectId)) {
                        voucherCount = countMap.get(voucher.objectId);
                    }
                    int progressInt = voucherCount * 100 / voucher.maxGetCount;
                    helper.setText(BusinessResource.ViewIds.voucher_progress_text, String.format("剩%d%%", progressInt));
                    voucherProgress.setMax(voucher.maxGetCount);
                    voucherProgress.setProgress(voucher.maxGetCount - voucherCount);
                } else {
                    helper.setGone(BusinessResource.ViewIds.progress_layout, true);
                }
                // Besides the buttons, the right-hand background switches between the received and
                // the unclaimed drawable, so every branch sets it.
                if (isSelfMode) {
                    helper.setVisible(BusinessResource.ViewIds.tv_share_now, true);
                    helper.setGone(BusinessResource.ViewIds.tv_goto_use, true);
                    helper.setGone(BusinessResource.ViewIds.tv_get_voucher_now, true);
                    if (voucher.isGet) {
                        helper.setVisible(BusinessResource.ViewIds.voucher_type_received, true);
                        helper.setBackgroundResource(BusinessResource.ViewIds.layout_voucher_product_right, BusinessResource.DrawableIds.ic_vouchers_right_receive);
                    } else {
                        helper.setGone(BusinessResource.ViewIds.voucher_type_received, true);
                        helper.setBackgroundResource(BusinessResource.ViewIds.layout_voucher_product_right, BusinessResource.DrawableIds.ic_product_vouchers_right);
                    }
                } else {
                    helper.setGone(BusinessResource.ViewIds.tv_share_now, true);
                    if (voucher.isGet) {
                        helper.setGone(BusinessResource.ViewIds.tv_get_voucher_now, true);
                        helper.setVisible(BusinessResource.ViewIds.tv_goto_use, true);
                        helper.setVisible(BusinessResource.ViewIds.voucher_type_received, true);
                        helper.setBackgroundResource(BusinessResource.ViewIds.layout_voucher_product_right, BusinessResource.DrawableIds.ic_vouchers_right_receive);
                    } else {
                        helper.setGone(BusinessResource.ViewIds.voucher_type_received, true);
                        helper.setVisible(BusinessResource.ViewIds.tv_get_voucher_now, true);
                        helper.setGone(BusinessResource.ViewIds.tv_goto_use, true);
                        helper.setBackgroundResource(BusinessResource.ViewIds.layout_voucher_product_right, BusinessResource.DrawableIds.ic_product_vouchers_right);
                        // This runs after the progress block above and only for an unclaimed
                        // voucher. Such a voucher has no countMap key, since a key would have set
                        // isGet, so the text matches the one above and only the bar changes, to
                        // gotCount instead of maxGetCount - getCount.
                        if (voucher.maxGetCount > 0) {
                            int voucherCount = voucher.getCount;
                            int progressInt = voucherCount * 100 / voucher.maxGetCount;
                            helper.setText(BusinessResource.ViewIds.voucher_progress_text, String.format("剩%d%%", progressInt));
                            voucherProgress.setMax(voucher.maxGetCount);
                            voucherProgress.setProgress(voucher.gotCount);
                        }
                    }
                }

                // A null product list skips the product previews entirely.
                if (voucher.usableProducts != null) {
                    if (voucher.usableProducts.size() > 1) {
                        // Three or more products fill the three slots with the first three; any
                        // further products are not shown.
                        if (voucher.usableProducts.size() >= 3) {
                            helper.setVisible(BusinessResource.ViewIds.layout_three_products, true);
                            helper.setGone(BusinessResource.ViewIds.layout_single_product, true);
                            helper.setVisible(BusinessResource.ViewIds.layout_third_product, true);

                            // Each slot gets a 57 by 57 thumbnail and a price filled into the
                            // errand_cost format.
                            CenterVoucher.UsableProduct product1 = voucher.usableProducts.get(0);
                            CenterVoucher.UsableProduct product2 = voucher.usableProducts.get(1);
                            CenterVoucher.UsableProduct product3 = voucher.usableProducts.get(2);

                            ((PPImageView) helper.findView(BusinessResource.ViewIds.siv_price_first_product)).setImageUrl(ImageUrlUtils.getThumbnailUrl(getContext(), product1.coverIcon, 57, 57));
                            helper.setText(BusinessResource.ViewIds.tv_price_first_product, String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost), DensityUtils.formatPrice(product1.price)));
                            ((PPImageView) helper.findView(BusinessResource.ViewIds.siv_price_second_product)).setImageUrl(ImageUrlUtils.getThumbnailUrl(getContext(), product2.coverIcon, 57, 57));
                            helper.setText(BusinessResource.ViewIds.tv_price_second_product, String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost), DensityUtils.formatPrice(product2.price)));
                            ((PPImageView) helper.findView(BusinessResource.ViewIds.siv_price_third_product)).setImageUrl(ImageUrlUtils.getThumbnailUrl(getContext(), product3.coverIcon, 57, 57));
                            helper.setText(BusinessResource.ViewIds.tv_price_third_product, String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost), DensityUtils.formatPrice(product3.price)));
                        } else {
                            // The three-products layout is shown with its third slot hidden.
                            helper.setVisible(BusinessResource.ViewIds.layout_three_products, true);
                            helper.setGone(BusinessResource.ViewIds.layout_single_product, true);
                            // setVisible with false makes the third slot INVISIBLE, not GONE, so
                            // it keeps its space and the two shown products stay in place.
                            helper.setVisible(BusinessResource.ViewIds.layout_third_product, false);

                            CenterVoucher.UsableProduct product1 = voucher.usableProducts.get(0);
                            CenterVoucher.UsableProduct product2 = voucher.usableProducts.get(1);

                            ((PPImageView) helper.findView(BusinessResource.ViewIds.siv_price_first_product)).setImageUrl(ImageUrlUtils.getThumbnailUrl(getContext(), product1.coverIcon, 57, 57));
                            helper.setText(BusinessResource.ViewIds.tv_price_first_product, String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost), DensityUtils.formatPrice(product1.price)));
                            ((PPImageView) helper.findView(BusinessResource.ViewIds.siv_price_second_product)).setImageUrl(ImageUrlUtils.getThumbnailUrl(getContext(), product2.coverIcon, 57, 57));
                            helper.setText(BusinessResource.ViewIds.tv_price_second_product, String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost), DensityUtils.formatPrice(product2.price)));
                        }
                    } else {
                        // The single-product layout uses a larger 80 by 80 cover and also shows
                        // the product title, which the multi-product slots leave out.
                        helper.setGone(BusinessResource.ViewIds.layout_three_products, true);
                        helper.setVisible(BusinessResource.ViewIds.layout_single_product, true);

                        // Only a list with exactly one product reaches this branch: getItemType
                        // gives type 2 only to a non-empty list.
                        CenterVoucher.UsableProduct product = voucher.usableProducts.get(0);
                        ((PPImageView) helper.findView(BusinessResource.ViewIds.iv_single_product_cover)).setImageUrl(ImageUrlUtils.getThumbnailUrl(getContext(), product.coverIcon, 80, 80));
                        helper.setText(BusinessResource.ViewIds.tv_single_product_title, product.title);
                        helper.setText(BusinessResource.ViewIds.tv_single_product_price, String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost), DensityUtils.formatPrice(product.price)));
                    }
                }
                break;
            case 3:
                // Centre vouchers show no image, distance or progress; they reuse type 1's button
                // ids, with the same show and hide rules.
                TextView tv_voucher_title = helper.findView(BusinessResource.ViewIds.tv_voucher_title);
                TextView tv_voucher_value = helper.findView(BusinessResource.ViewIds.voucher_value);
                TextView tv_voucher_use_limit = helper.findView(BusinessResource.ViewIds.voucher_use_limit);
                // TextUtils.isEmpty is also true for null, so a null name shows as empty text.
                tv_voucher_title.setText(TextUtils.isEmpty(voucher.name) ? "" : voucher.name);
                if(voucher.voucherType == 0){
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    String valueText = String.format(getContext().getResources().getString(BusinessResource.StringIds.errand_cost_with_add), DensityUtils.formatPrice(voucher.faceValue));
                    spannableString.append(valueText);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 12)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 20)), 1, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_voucher_value.setText(spannableString);
                }else{
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    String valueText = voucher.discountStr + "折";
                    spannableString.append(valueText);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 20)), 0, valueText.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new android.text.style.AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), 12)), valueText.length() -1, valueText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_voucher_value.setText(spannableString);
                }
                if (voucher.manJian) {
                    tv_voucher_use_limit.setText(String.format(getContext().getResources().getString(BusinessResource.StringIds.voucher_use_limit),
                            DensityUtils.formatPrice(voucher.manJianMoney)));
                } else {
                    tv_voucher_use_limit.setText(getContext().getResources().getString(BusinessResource.StringIds.center_voucher_get_no_limit));
                }
                if (isSelfMode) {
                    helper.setVisible(BusinessResource.ViewIds.tv_shop_share_now, true);
                    helper.setGone(BusinessResource.ViewIds.tv_shop_goto_use, true);
                    helper.setGone(BusinessResource.ViewIds.tv_shop_get_voucher_now, true);
                    if (voucher.isGet) {
                        helper.setVisible(BusinessResource.ViewIds.voucher_type_received, true);
                    } else {
                        helper.setGone(BusinessResource.ViewIds.voucher_type_received, true);
                    }
                } else {
                    helper.setGone(BusinessResource.ViewIds.tv_shop_share_now, true);
                    if (voucher.isGet) {
                        helper.setGone(BusinessResource.ViewIds.tv_shop_get_voucher_now, true);
                        helper.setVisible(BusinessResource.ViewIds.tv_shop_goto_use, true);
                        helper.setVisible(BusinessResource.ViewIds.voucher_type_received, true);
                    } else {
                        helper.setVisible(BusinessResource.ViewIds.tv_shop_get_voucher_now, true);
                        helper.setGone(BusinessResource.ViewIds.tv_shop_goto_use, true);
                        helper.setGone(BusinessResource.ViewIds.voucher_type_received, true);
                    }
                }
                break;
        }
    }
}
