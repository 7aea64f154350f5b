package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.adapters.AddressAdapter2;
import com.ixdelin.mobile.module.business.adapters.GiftGroupAdapter;
import com.ixdelin.mobile.module.business.adapters.GiftProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.business.widget.AddCartDialog;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.h.AddressPrefs;
import com.ixdelin.mobile.module.common.h.DensityUtils;
import com.ixdelin.mobile.module.common.h.StringFormatter;
import com.ixdelin.mobile.module.common.h.ToastUtils2;
import com.ixdelin.mobile.module.common.h.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    private int quantity;
    private ImageView productImage;
    private TextView titleText;
    private TextView priceView;
    private TextView marketPrice;
    private TextView stockView;
    private TextView unitDescText;
    private TextView addressValue;
    private TextView deliverFeeText;
    private int selectedSpecIndex;
    private TextView addressLabel;
    private TextView deliverTimeText;
    private RelativeLayout postLayout;
    private ProductDetailActivity activity;
    private TextView benefitsView;
    private RelativeLayout promotionLayout;
    private LinearLayout activeContainer;
    private List<Promotion> promotions;
    private boolean isPresell;
    private TextView commentCountView;
    private boolean isPanic;
    private TextView panicCountView;
    private boolean buyMode;
    private ViewPager productViewPager;
    private AddCartDialog specDialog;
    private List<Address> addresses;
    private String addressId;
    private boolean isMemberLevelShown;
    private NumberIndicator indicator;
    private TextView favCountView;
    private ExpandableTextView descriptionView;
    private LinearLayout actionsLayout;
    private String productId;
    private Product product;
    private TextView groupNoticeText;

    /**
     * 查找用户选择收货地址或已保存收货地址的address，若无返回addresses内的第一条
     */
    private Address findSelectedAddress() {
        String userSelectedAddressId = UserManager.getInstance().getSelectedAddressId(activity);
        String savedAddressId = AddressPrefs.getSavedAddressId(activity);
        Address savedAddress =null;
        for (Address address : addresses) {
            if (address.getId().equals(savedAddressId)) {
                savedAddress = address;
            }
            if (address.getId().equals(userSelectedAddressId)) {
                return address;
            }
        }
        if(savedAddress != null) {
            return savedAddress;
        }
        return addresses.get(0);
    }

    private void showSerialNumberSheet() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        View viewSheet = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_param, null);
        TextView serialNum = (TextView) viewSheet.findViewById(R.id.serial_num);
        serialNum.setText(product.getSerialNumber());
        mBottomSheetDialog.setContentView(viewSheet);
        mBottomSheetDialog.show();
    }

    private void showAddressPopup() {
        // With no known addresses, the picker opens directly instead of the list sheet.
        if (addresses == null || addresses.isEmpty()) {
            showAddressPicker();
        } else {
            final BottomSheetDialog sheet = new BottomSheetDialog(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_popup_address, null);
            TextView textView = (TextView) view.findViewById(R.id.choose_other);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // The current addressId is passed so the adapter can mark the address already in use.
            // Choosing one applies it and closes the sheet.
            recyclerView.setAdapter(new AddressAdapter2(addresses, addressId, new AddressAdapter2.OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(Address address) {
                    ProductDetailFragment.this.applyAddress(address);
                    sheet.dismiss();
                }
            }));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddressPicker();
                    sheet.dismiss();
                }
            });
            sheet.setContentView(view);
            sheet.show();
        }
    }

    private void applyAddress(Address address) {
        addressId = address.getId();
        if (specDialog != null) {
            specDialog.setAddressId(addressId);
        }
        // deliverTime is read only when the product has both a freight id and a freight object;
        // otherwise it stays 0 and the "deliver now" text is shown.
        long deliverTime = 0;
        if(!TextUtils.isEmpty(product.getFreightId())&& product.getFreight() != null) {
            deliverTime = product.getFreight().getDeliverTime();
        }
        addressLabel.setText(R.string.mproduct_activity_detail_address_choose_label);
        addressValue.setText(address.getZoneAddress() + " " + address.getStreet());
        // The zone code is kept in selectedSpecIndex and checked as a string against the freight's
        // supported regions below.
        selectedSpecIndex = address.getZoneCode();
        // Post type 2 hides all delivery rows, so no fee or time is shown or loaded.
        if(product.getPostType() != 2) {
            deliverTimeText.setVisibility(View.VISIBLE);
            Freight freight = product.getFreight();
            if (deliverTime <= 0) {
                deliverTimeText.setText(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_now));
            } else if (deliverTime >= 60 * 24) {
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_day), deliverTime / 60 / 24));
            } else if (deliverTime >= 60) {
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_hour), deliverTime / 60));
            } else {
                deliverTimeText.setText(String.format(activity.getString(R.string.mproduct_activity_detail_address_choose_deliver_minute), deliverTime));
            }
            if (freight != null) {
                if (freight.isFree()) {
                    deliverFeeText.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
                } else if (freight.isRegionSupport()) {
                    if (freight.contain(String.valueOf(selectedSpecIndex))) {
                        loadDeliverFee();
                    } else {
                        // For an unsupported region, the delivery time text is replaced by a
                        // notice and the fee is cleared.
                        deliverTimeText.setText(R.string.mproduct_activity_detail_address_choose_not_support);
                        deliverFeeText.setText("");
                    }

                } else {
                    loadDeliverFee();
                }
            } else {
                deliverFeeText.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), 0f));
            }
            DensityUtils.formatPrice(deliverFeeText);

        }else{
            deliverTimeText.setVisibility(View.GONE);
            postLayout.setVisibility(View.GONE);
        }
    }

    private void loadPromotions() {
        BusinessApiManager.getInstance().getProductPromotions(productId, new ApiCallbacks.ApiCallback<List<Promotion>>() {
            @Override
            public void onSuccess(List<Promotion> promotions) {
                if (promotions == null || promotions.isEmpty()) {
                    promotionLayout.setVisibility(View.GONE);
                    return;
                }
                ProductDetailFragment.this.promotions = promotions;
                promotionLayout.setVisibility(View.VISIBLE);
                fillActiveContainer(activeContainer, 3, R.layout.mbusiness_item_active);
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showError(activity, throwable);
                promotionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A positive limit caps how many rows are added. Zero or a negative value adds every row, as
     * the full promotion sheet does with -1.
     */
    private void fillActiveContainer(ViewGroup container, int limit, int layoutId) {
        ArrayList<ProductOption> promotions = buildActiveItems(limit);
        container.removeAllViews();
        for (ProductOption promotion : promotions) {
            if (limit > 0) {
                if (container.getChildCount() < limit) {
                    container.addView(createActiveItemView(promotion, layoutId));
                }
            } else {
                container.addView(createActiveItemView(promotion, layoutId));
            }
        }
    }

    private View createActiveItemView(ProductOption promotion, int layoutId) {
        // Inflated against activeContainer only to get its layout params. The view is not attached
        // there, so the same method also serves the sheet's container.
        View viewItem = LayoutInflater.from(activity).inflate(layoutId, activeContainer, false);
        ((TextView)viewItem.findViewById(R.id.active_label)).setText(promotion.getCode());
        ((TextView)viewItem.findViewById(R.id.active_content)).setText(promotion.getLabel());
        // The description line stays in its layout default state unless a second title is present.
        if (!TextUtils.isEmpty(promotion.getTitle2())) {
            ((TextView)viewItem.findViewById(R.id.active_desc)).setText(promotion.getTitle2());
            ((TextView)viewItem.findViewById(R.id.active_desc)).setVisibility(View.VISIBLE);
        }
        return viewItem;
    }

    /**
     * Builds one row per promotion kind, in the order full reduction, discount, giveaway, voucher.
     * The limit argument is not used here; callers cap the rows in fillActiveContainer. The last
     * constructor argument carries the promotion type code (1, 2, 4 or 3), which
     * showPromotionSheet reads back through getCount2.
     */
    private ArrayList<ProductOption> buildActiveItems(int limit) {
        String fullActiveContent = "";
        String discountActiveContent = "";
        String voucherActiveDesc = "";
        String giftActiveDesc = "";
        // -1 means no type 3 or type 4 promotion has been seen yet. The first one seeds the
        // minimum, and later ones only lower it.
        int discountMin = -1;
        int giftMin = -1;
        ArrayList<ProductOption> activeItems = new ArrayList<>();
        for (Promotion promotion : promotions) {
            switch (promotion.getType()) {
                case 1:
                    if (TextUtils.isEmpty(fullActiveContent)) {
                        // Amounts are in hundredths and divided with integer division, so a
                        // condition of 9950 shows as 99. Several type 1 promotions are joined into
                        // one row with a full-width comma.
                        fullActiveContent = String.format(
                                activity.getString(R.string.active_item_content_full_reduction),
                                promotion.getConditionsAmount() / 100,
                                Integer.valueOf(promotion.getPreferential()) / 100);
                    } else {
                        fullActiveContent = fullActiveContent +
                                "，" + (String.format(
                                activity.getString(R.string.active_item_content_full_reduction),
                                promotion.getConditionsAmount() / 100,
                                Integer.valueOf(promotion.getPreferential()) / 100));
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(discountActiveContent)) {
                        discountActiveContent = StringFormatter.format(activity, R.string.active_item_content_discount,
                                promotion.getConditionsAmount() / 100,
                                promotion.getPreferential());
                    } else {
                        discountActiveContent = discountActiveContent + "，" + StringFormatter.format(activity, R.string.active_item_content_discount,
                                promotion.getConditionsAmount() / 100,
                                promotion.getPreferential());
                    }
                    break;
                case 3:
                    if (discountMin < 0) {
                        discountMin = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < discountMin) {
                        discountMin = promotion.getConditionsAmount();
                    }
                    break;
                case 4:
                    if (giftMin < 0) {
                        giftMin = promotion.getConditionsAmount();
                    }
                    if (promotion.getConditionsAmount() < giftMin) {
                        giftMin = promotion.getConditionsAmount();
                    }
                    break;
                default:
                    break;
            }
            // Runs on every pass, so the text always matches the smallest threshold found so far.
            // A minimum of 0 produces no voucher or giveaway row.
            if (discountMin > 0) {
                voucherActiveDesc = String.format(activity.getString(R.string.active_item_content_voucher), discountMin / 100);
            }

            if (giftMin > 0) {
                giftActiveDesc = String.format(activity.getString(R.string.active_item_content_giveaway), giftMin /100);
            }
        }
        if (!TextUtils.isEmpty(fullActiveContent)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_full_reduction), fullActiveContent, null, 1));
        }
        if (!TextUtils.isEmpty(discountActiveContent)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_discount), discountActiveContent, null, 2));
        }
        if (!TextUtils.isEmpty(giftActiveDesc)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_giveaway), giftActiveDesc, null, 4));
        }
        if (!TextUtils.isEmpty(voucherActiveDesc)) {
            activeItems.add(new ProductOption(activity.getString(R.string.active_item_label_voucher), voucherActiveDesc, activity.getString(R.string.active_gift_limit), 3));
        }
        return activeItems;

    }

    private void showPromotionSheet() {
        final BottomSheetDialog sheet = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_promotion, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        container.removeAllViews();
        fillActiveContainer(container, -1, R.layout.mbusiness_item_active_sheet);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                Intent intent = new Intent(activity, ProductsActivity.class);
                intent.putExtra("title", activity.getString(R.string.active_label));
                // promotions is assigned only when the server returns a non-empty list, so this
                // sheet expects loadPromotions to have succeeded first.
                intent.putExtra("promotion_key", promotions.get(0).getSpecialOfferObjectId());
                intent.putExtra("from_product_detail", true);
                List<ProductOption> options = buildActiveItems(3);
                if(!options.isEmpty()) {
                    Active active = new Active();
                    active.setType(1);
                    // only full-reduction and discount items are passed on
                    for (ProductOption option : options) {
                        // Keeps only rows tagged with type code 1 (full reduction) or 2
                        // (discount). The Active extra is added only if at least one such row
                        // exists.
                        if(option.getCount2() == 1 || option.getCount2() == 2) {
                            if(active.getContent() == null) {
                                active.setContent(option.getLabel());
                            } else {
                                active.setContent(active.getContent() + "，" + option.getLabel());
                            }
                        }
                    }
                    if(active.getContent()!=null) {
                        intent.putExtra("active", active);
                    }
                }
                startActivity(intent);
            }
        });
        sheet.setContentView(view);
        sheet.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sticky delivery means that any Logined event posted earlier arrives again on each onStart
     * registration. The product is therefore refreshed after every return to the screen once a
     * login has happened, but only after a product has been loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined logined) {
        AMEvent.Logined event = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
        if(event != null) {
            if(product != null) {
                refreshProduct();
            }
        }
    }

    private void refreshProduct() {
        BusinessApiManager.getInstance().getProduct(productId, new ApiCallbacks.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                if (product != null) {
                    ProductDetailFragment.this.product = product;


                    // Panic, presell and member-level products hide the distribution benefits; all
                    // others show them.
                    if(PanicUtils.isPanicProduct(ProductDetailFragment.this.product) || PanicUtils.isPresellProduct(ProductDetailFragment.this.product)
                            || isMemberLevelShown){
                        benefitsView.setVisibility(View.GONE);
                    }else{
                        DensityUtils.showBenefits(benefitsView, ProductDetailFragment.this.product.getDistributionBenefits());
                    }

                    long now = System.currentTimeMillis();
                    // Member price is shown only before a panic sale or presell starts, and never
                    // for integral-shop products.
                    if (((isPanic && now < ProductDetailFragment.this.product.getPanicBegin())
                            || (isPresell && now < ProductDetailFragment.this.product.getPresell().getPresellStartAt()))
                            && !ProductDetailFragment.this.product.isIntegralShopFlag()) {
                        showMemberPrice();
                    }
                    updateProductView();
                }
            }

            // On failure the current product and its views stay as they were.
            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * Does nothing when there are no gifts. A negative fetchLimit hides the bottom bar, which
     * holds the fetched count and the confirm button, leaving a view-only list.
     */
    private void showGiftSheet(final int mode, final List<Gift> gifts, String title, final int fetchLimit) {
        if (gifts == null || gifts.isEmpty()) {
            return;
        }
        final BottomSheetDialog sheet = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_gift, null);
        final TextView fetchedNumText = (TextView) view.findViewById(R.id.fetched_num);
        final TextView confirmButton = (TextView) view.findViewById(R.id.confirm);
        TextView gotoBuyButton = (TextView) view.findViewById(R.id.goto_buy);
        gotoBuyButton.setVisibility(View.GONE);
        RecyclerView giftRecyclerView = (RecyclerView) view.findViewById(R.id.group_recycler_view);
        if(fetchLimit < 0) {
            view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }
        // The fetched count is recomputed over all groups on each selection change, and once below
        // for the initial state.
        giftRecyclerView.setAdapter(new GiftGroupAdapter(fetchLimit, gifts, null, new GiftProductAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                fetchedNumText.setText(String.format(activity.getString(R.string.active_gift_fetch_already), countCheckedGifts(gifts)));
            }
        }));
        giftRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        fetchedNumText.setText(String.format(activity.getString(R.string.active_gift_fetch_already), countCheckedGifts(gifts)));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Gift.GiftProduct> giftProducts = new ArrayList<>();
                for (Gift gift : gifts) {
                    if (gift.getGiftProducts() == null || gift.getGiftProducts().isEmpty()) {
                        continue;
                    }
                    for (Gift.GiftProduct product : gift.getGiftProducts()) {
                        if (!product.isChecked()) {
                            continue;
                        }
                        // Each checked gift product is changed in place: it is stamped with its
                        // group's offer id and bound to this product's id as a single-element list
                        // before being passed to the order.
                        product.setSelectSpecialOfferObjectId(gift.getSpecialOfferObjectId());
                        List<String> productIds = new ArrayList<>();
                        productIds.add(String.valueOf(ProductDetailFragment.this.product.getId()));
                        product.setBindProductId(productIds);
                        giftProducts.add(product);
                    }
                }
                ProductDetailFragment.this.goToOrderWithGifts(mode, giftProducts);
                sheet.dismiss();
            }
        });
        sheet.setContentView(view);
        sheet.show();
    }

    /**
     * Nothing opens unless canBuy allows the given mode. The current quantity and address id go to
     * the order screen together with the chosen gifts.
     */
    private void goToOrderWithGifts(int mode, ArrayList<Gift.GiftProduct> gifts) {
        if(!canBuy(mode)) {
            return;
        }
        ProductData productData = buildProductData(quantity);
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("mall_id", productData.getMallId());
        intent.putExtra("freight_id", productData.getFreightId());
        intent.putExtra("gift_date", gifts);
        intent.putExtra("passed_address_id", addressId);
        startActivity(intent);
    }

    /**
     * Counts checked gift products across all groups. Groups with a null or empty product list add
     * nothing.
     */
    private int countCheckedGifts(List<Gift> gifts) {
        int fetched = 0;
        for (Gift gift : gifts) {
            if (gift.getGiftProducts() == null || gift.getGiftProducts().isEmpty()) {
                continue;
            }
            for (Gift.GiftProduct product : gift.getGiftProducts()) {
                if (!product.isChecked()) {
                    continue;
                }
                fetched ++;
            }
        }
        return fetched;
    }

    /**
     * Display row for a promotion summary. getCode is the row label, getLabel the content,
     * getTitle2 an optional extra line shown only when non-empty, and getCount2 the promotion type
     * code.
     */
    public static class ProductOption {
        private String title;
        private String key;
        private String label;
        private int count;

        public ProductOption(String key, String label, String title, int count) {
            this.title = title;
            this.key = key;
            this.label = label;
            this.count = count;
        }

        public String getTitle2() {
            return title;
        }

        public String getCode() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public int getCount2() {
            return count;
        }
    }

}
