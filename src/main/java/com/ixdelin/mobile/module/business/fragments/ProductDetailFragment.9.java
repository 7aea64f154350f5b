package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.ProductAttrAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.FreightPost;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.FavorProduct;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.AddressStore;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.addresspick.AddressPickerDialog;
import com.ixdelin.mobile.module.common.widget.addresspick.OnAddressSelectListener;
import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.DistrictItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.ProvinceItem;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail fragment that shows price, stock, freight, vouchers, favorite state and the
 * delivery address for the current product and selected spec.
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    private ProductDetailActivity activity;
    private Product product;
    private ArrayList<String> nameList;
    private ArrayList<Integer> selectedIndexes;
    private int quantity;
    private TextView attrView;
    private TextView stockView;
    private int selectedSpecIndex;
    private TextView titleText;
    private TextView infoText;
    private TextView priceView;
    private TextView originPriceText;
    private ImageView coverImage;
    private ImageView productImage2;
    private ExpandableTextView descriptionView;
    private TextView finalPriceText;
    private TextView deductionText;
    private NumberIndicator indicator;
    private LinearLayout actionsLayout;
    private RelativeLayout contentLayout;
    private ViewPager viewPager;
    private ImageButton favorButton;
    private String favorId;
    private String productId;
    private TextView deliverFeeText;
    private TextView addressText;
    private boolean isPresell;
    private boolean buyMode;
    private int groupId;
    private int groupPrice;
    private boolean isPanic;
    private TextView panicPrice;
    private TextView memberPrice;
    private TextView stockView2;
    private Number memberPriceRatio;
    private boolean isMemberLevelShown;// 是否显示会员级别信息
    private ProductAttrs productAttrs;
    private ProductAttrAdapter productAttrAdapter;
    private List<Address> addresses;


    /**
     * Holds one selectable product option with its display count.
     */
    public static class ProductOption {
        private String title;
        private String key;
        private String label;
        private int count;

        public ProductOption(String label, String title, String key, int count) {
            this.title = key;
            this.key = label;
            this.label = title;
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

    /**
     * Rebuilds every price, stock and image view from the product and the selected spec. The order
     * matters, since each later setText on the same view wins. Returns early once the activity
     * reference is gone, because network callbacks may arrive after detach.
     */
    private void updateProductView() {
        if (activity == null) {
            return;
        }

        // Integral-shop products start from their integral price. Promotion type 7 then switches
        // to the presell price.
        long price = product.isIntegralShopFlag() ? product.getIntegralShopPrice() : product.getPrice();
        if (product.getPromotionType() == 7) {
            price = product.getPresell().getPresellPrice();
        }

        int integralPrice = product.getIntegralShopAmount();
        int stock = product.getStock();
        String image = product.getCoverIcon();
        // A selected spec overrides the product-level price, integral amount, stock and image,
        // including the promotion-type-7 presell price set just above.
        if (productAttrs != null) {
            price = product.isIntegralShopFlag() ? productAttrs.getIntegralShopPrice() : productAttrs.getPrice();
            integralPrice = productAttrs.getIntegralShopAmount();
            stock = productAttrs.getStock();
            image = productAttrs.getImage();
            if (isPresell) {
                // Only a positive spec presell price replaces the spec price. Zero keeps the
                // spec's regular or integral price.
                if (productAttrs.getPresellPrice() > 0) {
                    price = productAttrs.getPresellPrice();
                    originPriceText.setText(String.format(activity.getString(R.string.activity_product_detail_unit_origin), DensityUtils.formatPrice(price)));
                    DensityUtils.setPriceStyle(originPriceText, true);
                }
            }
        }
        // Stock is shown here but hidden again at the end of this block when no spec is selected.
        // So stock text only shows once a spec is chosen.
        if (stockView != null) {
            stockView.setVisibility(View.VISIBLE);
        }

        if (priceView != null) {
            if (attrView != null) {
                attrView.setText(getSelectedText());
            }
            // Panic buying shows the panic count as stock instead of the regular stock, taken from
            // the spec when one is selected.
            if (PanicUtils.isPanicBuy(product)) {    // Panic buying.
                if (productAttrs != null) {
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(productAttrs.getPanicPrice())));
                    if (productAttrs.getPanicCount() == 0) {
                        stockView.setText(R.string.product_no_stock);
                    } else {
                        stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), productAttrs.getPanicCount()));
                        DensityUtils.appendUnit(stockView, product.getUnit());
                    }
                } else {
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(product.getPanicPrice())));
                    if (product.getPanicCount() == 0) {
                        stockView.setText(R.string.product_no_stock);
                    } else {
                        stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                        DensityUtils.appendUnit(stockView, product.getUnit());
                    }
                }
            } else {
                // A positive groupId uses this fragment's groupPrice. buyMode alone uses the
                // product's own group price.
                if (buyMode || groupId > 0) {
                    int groupPrice2 = product.getGroupPrice();
                    if (groupId > 0) {
                        groupPrice2 = groupPrice;
                    }
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice((long) groupPrice2)));
                } else {
                    priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price)
                            , DensityUtils.formatPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), price))));//会员价
                }

                // Zero stock shows the no-stock text without a unit. Any other value, including
                // negatives, is printed with the unit.
                if (stock == 0) {
                    stockView.setText(R.string.product_no_stock);
                } else {
                    stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), stock));
                    DensityUtils.appendUnit(stockView, product.getUnit());
                }
            }

            // When refreshAvailability() is true, the wholesale price for the current quantity and
            // matched attributes overwrites priceView. Its fallback is product.getPrice(), not the
            // attribute price.
            if (refreshAvailability()) {
                long maxPrice = WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), getMatchedAttrIds(), quantity, product.getPrice());
                priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(maxPrice)));
                DensityUtils.setPriceStyle(priceView, true);
            } else {
                DensityUtils.showIntegralPrice(priceView, product.isIntegralShopFlag(), integralPrice, price);
            }
            // Presell text is written last, so for presell products it replaces any panic, group,
            // member or wholesale price set above in priceView.
            if (isPresell) {
                priceView.setText(String.format(activity.getString(R.string.pre_sell_all_price), DensityUtils.formatPrice(price)));
                DensityUtils.scalePriceText(priceView, 0.7f, false);
                if (product.getPresell().getPresellType() != 1) {
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), DensityUtils.formatPrice(product.getPresell().getDepositPrice())));
                    DensityUtils.scalePriceText(addressText, 0.7f, false);
                }
            }
            if (productAttrs == null) {
                stockView.setVisibility(View.INVISIBLE);
            }
        }
        // finalPriceText and the deduction are only refreshed outside the wholesale case, so in
        // that case they keep their earlier text.
        if (!refreshAvailability()) {
            long memberPriceProduct = PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), price);
            finalPriceText.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(memberPriceProduct)));
            DensityUtils.showIntegralPrice(finalPriceText, product.isIntegralShopFlag(), integralPrice, price);
            if (!product.isIntegralShopFlag()) {
                finalPriceText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            if (deductionText != null && deductionText.getVisibility() == View.VISIBLE) {
                deductionText.setText(String.format(activity.getString(R.string.product_item_custom_deduction),
                        DensityUtils.formatPrice((isPresell ? price : memberPriceProduct) * product.getIntegralExchangeScale() / 100)));
                DensityUtils.styleDeductionText(deductionText);
            }
        }
        if (memberPriceRatio != null && isMemberLevelShown) {
            BigDecimal b = new BigDecimal(price * memberPriceRatio.floatValue());
            // Dividing by 10000, a power of ten, always gives a terminating decimal, so
            // BigDecimal.divide without a rounding mode cannot throw here. Example: price 2000
            // with ratio 85 gives 170000, shown as 17.
            memberPrice.setText(DensityUtils.toStyledText(activity, String.format(activity.getResources().getString(R.string.fragment_product_detail_member_price), b.divide(new BigDecimal(10000)))));
        }

        // stockView2 mirrors the regular stock. In panic mode the panic price and count are
        // refreshed only when a spec is selected.
        if (!isPanic) {
            if (stock == 0) {
                stockView2.setText(R.string.product_no_stock);
                activity.updateButtonState(false, false);
            } else {
                stockView2.setText(String.format(activity.getString(R.string.activity_product_detail_stock), stock));
                DensityUtils.appendUnit(stockView2, product.getUnit());
                activity.updateButtonState(false, false);
            }
        } else {
            if (productAttrs != null) {
                String panicPriceText = String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(productAttrs.getPanicPrice()));
                panicPrice.setText(panicPriceText);
                DensityUtils.setPriceStyle(panicPrice, true);

                updatePanicCount();
            }
        }

        // The activity always receives the member price of the price resolved above, whatever mode
        // is shown.
        activity.updateGroupPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), price));

        // An empty spec image falls back to the cover icon. productImage2 is only loaded while
        // coverImage exists.
        if (coverImage != null) {
            if (TextUtils.isEmpty(image)) {
                image = product.getCoverIcon();
            }
            ImageLoader2.with(activity).load(ImageUrlUtils.getResizedUrl(activity, ImageUrlUtils.getFullUrl(image), 70, 70)).placeholder(R.mipmap.def_item).into(coverImage);
            ImageLoader2.with(activity).load(ImageUrlUtils.getResizedUrl(activity, ImageUrlUtils.getFullUrl(image), 70, 70)).placeholder(R.mipmap.def_item).into(productImage2);
        }
    }

    /**
     * Requests freight for a single unit, sent to the zone stored in selectedSpecIndex.
     */
    private void loadDeliverFee() {
        FreightPost postInfo = new FreightPost();
        postInfo.setExpress(0);
        postInfo.setZoneCode(selectedSpecIndex);
        FreightPost.Item productInfo = new FreightPost.Item();
        productInfo.setCount(1);
        productInfo.setProductId(product.getId());
        ArrayList<FreightPost.Item> list = new ArrayList<>();
        list.add(productInfo);
        postInfo.setItems(list);
        BusinessApiManager.getInstance().calcFreight(postInfo, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                parseFee((ResponseBody) o);
            }

            public void parseFee(ResponseBody body) {
                // The response may arrive after the fragment lost its activity, so it is dropped
                // then.
                if (activity == null) {
                    return;
                }
                try {
                    String ss = new String(body.bytes());
                    JSONObject jsonObject = new JSONObject(ss);
                    ToastUtils2.debug("calcFee jsonObject : " + jsonObject);
                    // A missing "fee" key reads as 0. Read or parse errors are only logged and
                    // leave the fee text unchanged.
                    int fee = jsonObject.optInt("fee");
                    if (deliverFeeText != null) {
                        deliverFeeText.setText(String.format(activity.getString(R.string.activity_product_detail_deliver_fee), DensityUtils.formatPrice((long) fee)));
                        DensityUtils.styleFeeText(deliverFeeText);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.debug("calcFee throwable : " + e.getMessage());
            }
        });
    }

    private void showAddressPicker() {
        // Showing a dialog on a finishing activity's window can fail, so the picker is skipped
        // then.
        if (PrefUtil.isActivityFinishing(activity)) {
            return;
        }
        final AddressPickerDialog dialog = new AddressPickerDialog(activity);
        dialog.setOnAddressSelectListener(new OnAddressSelectListener() {
            @Override
            public void onAddressSelected(int zoneCode, String street) {
                Address address = new Address();
                address.setZoneCode(zoneCode);
                address.setStreet(street);
                applySelectedAddress(address);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private List<Voucher> vouchers;
    private VoucherAdapter voucherAdapter;
    private RelativeLayout voucherLayout;

    //领取优惠券列表
    private void loadVouchers() {
        // Presell type 2 products get no voucher list at all.
        if (isPresell && product.getPresell().getPresellType() == 2) {
            return;
        }
        BusinessApiManager.getInstance().getProductVouchers(productId, 0, 1000,
                "+sort,-createdAt", new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        applyVouchers((MaxResponse<Voucher>) o);
                    }

                    public void applyVouchers(MaxResponse<Voucher> response) {
                        if (activity == null) {
                            return;
                        }
                        // Vouchers are never shown when the supplyChain flag is set. An empty
                        // result leaves the layout as it was, and only a failure hides it.
                        if ((response.getResults() != null && response.getResults().size() > 0) && !(activity.getResources().getBoolean(R.bool.supplyChain))) {
                            vouchers.clear();
                            vouchers.addAll(response.getResults());
                            voucherLayout.setVisibility(View.VISIBLE);
                            showVoucherTags();
                            voucherAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if (activity == null) {
                            return;
                        }
                        voucherLayout.setVisibility(View.GONE);
                    }
                });
    }

    //满减优惠券前三个
    private void showVoucherTags() {
        int index = 0;
        for (Voucher voucher : vouchers) {
            if (index < 3 && voucher.getVoucherType() == 0) {
                TextView txtVoucher;
                if (index == 0) {
                    txtVoucher = voucherLayout.findViewById(R.id.can_minus_1);
                    setMinusVoucherText(txtVoucher, voucher);
                } else if (index == 1) {
                    txtVoucher = voucherLayout.findViewById(R.id.can_minus_2);
                    setMinusVoucherText(txtVoucher, voucher);
                } else if (index == 2) {
                    txtVoucher = voucherLayout.findViewById(R.id.can_minus_3);
                    setMinusVoucherText(txtVoucher, voucher);
                }
                index++;
            } else if (index < 3 && voucher.getVoucherType() == 1) {
                TextView txtVoucher;
                if (index == 0) {
                    txtVoucher = (TextView) voucherLayout.findViewById(R.id.can_minus_1);
                    setDiscountVoucherText(txtVoucher, voucher);
                } else if (index == 1) {
                    txtVoucher = (TextView) voucherLayout.findViewById(R.id.can_minus_2);
                    setDiscountVoucherText(txtVoucher, voucher);
                } else if (index == 2) {
                    txtVoucher = (TextView) voucherLayout.findViewById(R.id.can_minus_3);
                    setDiscountVoucherText(txtVoucher, voucher);
                }
                index++;
            }
        }
    }

    private void setMinusVoucherText(TextView view, Voucher voucher) {
        long manJianMoney = voucher.getManJianMoney();
        long faceValue = voucher.getFaceValue();
        // Voucher amounts are divided by 100 for display, so 5000 shows as 50.
        String content = voucher.isManJian() ? String.format(activity.getString(R.string.bbc_voucher_manjian_strip), manJianMoney / 100f, (faceValue / 100f)) : String.format(activity.getString(R.string.product_detail_voucher_label), faceValue / 100f);
        view.setVisibility(View.VISIBLE);
        // Removes every ".00" so whole amounts show without decimals, for example 50.00 becomes
        // 50.
        view.setText(content.replace(".00", ""));
    }

    private void setDiscountVoucherText(TextView view, Voucher voucher) {
        view.setVisibility(View.VISIBLE);
        long limitMoney = voucher.getManJianMoney();
        String content2 = StringFormatter.format(activity, R.string.text_voucher_limit_by_discount, limitMoney / 100f, voucher.getDiscountStr());
        String content = !voucher.isManJian() ? String.format(activity.getString(R.string.text_voucher_discount2), voucher.getDiscountStr()) : content2;
        view.setText(content.replace(".00", ""));
    }

    /**
     * Adds the product to favorites, or asks a signed-out user to log in first and returns without
     * a request.
     */
    private void addFavor() {
        if (UserManager.getInstance().needLogin(activity)) {
            new androidx.appcompat.app.d_2.a_2(activity)
                    .b(getString(R.string.activity_product_detail_need_sign_in))
                    .a(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginNavigator.toLogin(activity);
                        }
                    })
                    .b(getString(R.string.cancel), null).b().show();
            return;
        }
        String token = UserManager.getInstance().getSessionToken(activity);
        // The product id must parse as an int, otherwise parseInt throws NumberFormatException
        // before any request is sent.
        FavorPost post = new FavorPost(Integer.parseInt(product.getId()), 4, "");
        BusinessApiManager.getInstance().addFavor(token, post,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleFavorAdd((FavorAddResponse) o);
                    }

                    public void handleFavorAdd(FavorAddResponse response) {
                        // favorId is kept so removeFavor can delete this entry later.
                        favorId = String.valueOf(response.getId());
                        ToastUtils2.showToast(activity, R.string.toast_favor_add_success);
                        favorButton.setSelected(true);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtils2.showErrorToast(activity, R.string.toast_favor_add_fail);
                    }
                });
    }

    /**
     * Deletes the favorite identified by favorId, set either by addFavor or checkFavorState. The
     * response body is not read.
     */
    private void removeFavor() {
        String token = UserManager.getInstance().getSessionToken(activity);
        BusinessApiManager.getInstance().removeFavor(token, favorId,
                new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleFavorRemove((ResponseBody) o);
                    }

                    public void handleFavorRemove(ResponseBody body) {
                        favorButton.setSelected(false);
                        ToastUtils2.showToast(activity, R.string.toast_favor_cancel_success);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtils2.showErrorToast(activity, R.string.toast_favor_cancel_fail);
                    }
                });
    }

    //加载当前用户的收藏列表
    private void checkFavorState() {
        String token = UserManager.getInstance().getSessionToken(activity);
        BusinessApiManager.getInstance().getFavorState(token, productId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleFavorList((FavorList) o);
            }

            public void handleFavorList(FavorList favorList) {
                // A non-null result list marks the button selected even when empty. favorId is
                // taken only from the first entry.
                if (favorList.getResultList().getProduceBBCResults() != null) {
                    favorButton.setSelected(true);
                    if (favorList.getResultList().getProduceBBCResults().size() > 0)
                        favorId = ((FavorProduct) favorList.getResultList().getProduceBBCResults().get(0)).getSelfId();
                } else {
                    favorButton.setSelected(false);
                }

            }

            @Override
            public void onFail(Throwable e) {
                favorButton.setSelected(false);
            }
        });
    }

    /**
     * Signed-in users get their address list. No token, an empty list or a failed call all fall
     * back to the first zone in the local district database.
     */
    private void loadDefaultAddress() {
        String token = UserManager.getInstance().getSessionToken(activity);
        if (TextUtils.isEmpty(token)) {
            loadDefaultZone();
        } else {
            CommonApiManager.getInstance().getAddressList(token, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleAddressList((AddressList) o);
                }

                public void handleAddressList(AddressList addressList) {
                    if (addressList != null && addressList.getResults() != null && !addressList.getResults().isEmpty()) {
                        addresses = addressList.getResults();
                        applySelectedAddress(pickDefaultAddress());
                    } else {
                        loadDefaultZone();
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    loadDefaultZone();
                }
            });
        }
    }

    /**
     * Builds a default address from the first province, its first city and that city's first
     * district. The zone code comes from the most specific level found.
     */
    private void loadDefaultZone() {
        new ArrayList<>();
        List<CityItem> cityItems;
        List<ProvinceItem> provinceItems;
        List<DistrictItem> districtItems;
        // Any exception here, including get(0) on an empty list, is caught and logged, and then no
        // address is applied.
        try {
            cityItems = new ArrayList<>();
            districtItems = new ArrayList<>();

            DistrictDbHelper helper = DistrictDbHelper.getInstance(activity);

            android.database.sqlite.SQLiteDatabase db = helper.getDatabase();
            // Without a district database nothing is applied and selectedSpecIndex keeps its
            // previous value.
            if (db == null) {
                return;
            }

            provinceItems = helper.getProvinces(db);
            if (provinceItems.size() > 0) {
                String firstProvinceName = provinceItems.get(0).name;
                cityItems = helper.getCities(db, provinceItems.get(0).code);
            }
            if (cityItems.size() > 0) {
                districtItems = helper.getDistricts(db, cityItems.get(0).code);
            }

            String provinceName = provinceItems.get(0).name;
            String cityName = cityItems.get(0).name;
            String districtName = districtItems.get(0).name;
            String street = AddressStore.buildAddress(activity, provinceName, cityName, districtName);
            if (districtItems != null && !districtItems.isEmpty()) {
                selectedSpecIndex = Integer.valueOf(districtItems.get(0).code);
            } else if (cityItems != null && !cityItems.isEmpty()) {
                selectedSpecIndex = Integer.valueOf(cityItems.get(0).code);
            } else {
                selectedSpecIndex = Integer.valueOf(provinceItems.get(0).code);
            }
            Address address = new Address();
            address.setZoneCode(selectedSpecIndex);
            address.setStreet(street);
            applySelectedAddress(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
