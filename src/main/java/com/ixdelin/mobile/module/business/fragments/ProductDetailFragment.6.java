package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.PreSellOrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.business.widget.AddCartDialog;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.NumberInputDialog;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ViewHelper;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    private String label;
    private List<Promotion> promotions;
    private ProductDetailActivity activity;

    private List<Comment> comments = new ArrayList<>();

    private ArrayList<String> attrNames;

    private ViewPager viewPager;
    private NumberIndicator indicator;
    private TextView titleText;

    private TextView priceView;
    private TextView stockView;
    private TextView stockView2;
    private TextView countView;
    private TextView addressText;
    private ImageView coverImage;
    private ExpandableTextView descriptionView;
    private LinearLayout actionsLayout;
    private RelativeLayout levelBuyLayout;

    //平台条款
    private List<TermsInfo> terms = new ArrayList<>();
    private Product product;
    private ProductAttrs productAttrs;
    private boolean hasCustomAttrs;
    private String addressId;
    private boolean isPresell;
    private boolean isPanic;
    private int quantity;
    private int minBuy;
    private int addNumber;
    private AddCartDialog specDialog;
    private int groupId;
    private int groupPrice;

    private ArrayList<String> attrTextList;

    public static class ProductOption {

        private String key;
        private String label;
        private String title;
        private int count;

        public ProductOption(String key, String label, String title, int count) {
            this.title = title;
            this.key = key;
            this.label = label;
            this.count = count;
        }

        public String getTitle() {
            return title;
        }

        public String getCode() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Builds the cart or order snapshot for the current spec and quantity. Later setters win, so
     * the price is chosen in order: member price, then presell, then panic, and the panic check
     * further down overrides all of these again.
     */
    public ProductData buildProductData(int countt) {

        ProductData productData = new ProductData();

        if (isPresell) productData.setPresell(product.getPresell());

        productData.setIntegralShopFlag(product.isIntegralShopFlag());
        productData.setIntegralShopAmount(product.getIntegralShopAmount());
        productData.setIntegralShopPrice(product.getIntegralShopPrice());
        if (productAttrs != null) {
            productData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), productAttrs.getPrice()));
            if (productAttrs.getPresellPrice() > 0 && isPresell) {
                productData.setPrice(productAttrs.getPresellPrice());
            }
            if (isPanic) {
                productData.setPrice(productAttrs.getPanicPrice());
                productData.setStock(productAttrs.getPanicCount());
            }

            if (!TextUtils.isEmpty(productAttrs.getImage())) {
                productData.setImageUrl(productAttrs.getImage());
            } else {
                // Requires at least one icon; an empty icon list throws IndexOutOfBoundsException.
                productData.setImageUrl(product.getIcons().get(0));
            }
            // Spec-level integral values replace the product-level ones set above.
            productData.setIntegralShopAmount(productAttrs.getIntegralShopAmount());
            productData.setIntegralShopPrice(productAttrs.getIntegralShopPrice());
        } else {
            productData.setPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()));
            if (isPresell) {
                productData.setPrice(product.getPresell().getPresellPrice());
            }
            productData.setImageUrl(product.getIcons().get(0));
        }

        // When this is true, the product is treated as wholesale.
        if (refreshAvailability()) {
            //商品为批发商品
            productData.setWholesalePricesData(product.getWholesalePricesData());
            productData.setWholesaleEnable(true);

            // For wholesale, the current quantity becomes the minimum buy number instead of the
            // product's own minimum.
            productData.setMinBuyNumber(quantity);
        } else {
            // The minimum is never below 1; for example, a configured 0 becomes 1.
            productData.setMinBuyNumber(product.getMinBuyNumber() < 1 ? 1 : product.getMinBuyNumber());
        }

        productData.setId(product.getId());

        String attr = "";

        // attrNames must not be null. Names are joined with a full-width comma and the trailing
        // one is cut, so ["Red","XL"] gives "Red，XL".
        for (String s : attrNames) {
            attr += s + "，";
        }

        if (attr.length() > 0) {
            attr = attr.substring(0, attr.length() - 1);

            productData.setTitle(product.getTitle());
            productData.setAttrContent(attr);
        } else {
            productData.setTitle(product.getTitle());
        }
        productData.setCount(countt);
        productData.setAddNumber(product.getAddNumber() < 1 ? 1 : product.getAddNumber());
        productData.setOriginalPrice(product.getOriginalPrice());
        productData.setValid(product.isValid());
        // This replaces any stock set in the spec branch above; only the panic block below sets it
        // again.
        productData.setStock(product.getStock());
        productData.setStockControl(product.getStockControl());
        // findCartItem compares against this key, so it must match the spec selected when the item
        // is looked up later.
        productData.setCustomAttrKey(getMatchedAttrIds());
        productData.setIntegralExchangePermit(product.isIntegralExchangePermit());
        productData.setIntegralExchangeScale(product.getIntegralExchangeScale());
        productData.setLabel(label);
        productData.setFreightId(product.getFreightId());
        productData.setChecked(true);
        productData.setNeedPost(product.isNeedPost());
        productData.setHideBalancePay(product.isHideBalancePay());
        // Assumes getMall() is not null; it is dereferenced several times here.
        productData.setMallId(product.getMall().getObjectId());
        productData.setMallTitle(product.getMall().getName());
        productData.setPostType(product.getPostType());
        productData.setMallScope(product.getMall());
        productData.setSerialNumber(product.getSerialNumber());
        productData.setAdditionalFee(product.getAdditionalFee());
        productData.setCanNotUseGiftCardSwitch(product.isCanNotUseGiftCardSwitch());
        productData.setSupportShopCommunityGroupSwitch(product.getMall().isSupportShopCommunityGroupSwitch());
        // Panic pricing overrides the price and stock chosen earlier, forces stock control to 1,
        // and limits the buy count to the single-user limit.
        if (PanicUtils.isPanic(product)) {
            if (productAttrs != null) {
                productData.setPrice(productAttrs.getPanicPrice());
                productData.setStock(productAttrs.getPanicCount());
            } else {
                productData.setPrice(product.getPanicPrice());
                productData.setStock(product.getPanicCount());
            }
            productData.setStockControl(1);
            productData.setLimitBuy(true);
            productData.setLimitBuyNumber(product.getSingleUserLimitCount());
            productData.setPanic(true);
        } else {
            productData.setPanic(false);
            productData.setLimitBuy(product.isLimitBuy());
            productData.setLimitBuyNumber(product.getLimitBuyNumber());
        }
        // Type 0 means no special offer. With promotions, only the first one's id is used, and the
        // type is 3.
        productData.setSpecialOfferType(0);
        if (promotions != null && !promotions.isEmpty()) {
            productData.setSpecialOfferId(promotions.get(0).getSpecialOfferObjectId());
            productData.setSpecialOfferType(3);
        }
        List<Product.Category> categories = product.getCategories();
        if (categories != null && categories.size() > 0) {
            List<String> sts = new ArrayList<>();
            for (Product.Category category : categories) {
                sts.add(category.getName());
            }
            // This cast succeeds because sts is created as an ArrayList.
            productData.setType((ArrayList<String>) sts);
        }
        productData.setSupportDelivery(product.isSupportDelivery());
        productData.setStorageId(product.getStorageId());
        productData.setProductType(product.getProductType());
        String result = "";
        // Unlike the attribute content, this uses ASCII commas: ["a","b"] gives "a,b", and an
        // empty list gives "".
        for (String item : attrTextList) {
            result += item + ",";
        }
        if (result.length() < 1) {
            productData.setAttrText("");
        } else {
            productData.setAttrText(result.substring(0, result.length() - 1));
        }
        return productData;
    }

    /**
     * Action codes are 1 = add to cart, 3 = buy after login, 5 = count dialog with both buttons,
     * and 6 = presell buy. With custom attributes, every action opens the spec dialog instead.
     * Other codes do nothing.
     */
    public void onActionClick(int action) {
        if (hasCustomAttrs) {
            showSelectDialog(action);
        } else if (action == 1) {//加入购物车
            ProductData cartItem = findCartItem();
            // If the cart already holds at least the current quantity, only one step (addNumber)
            // is added. For example, with 3 in the cart, quantity 2 and step 1, the call adds 1.
            if (cartItem != null && cartItem.getCount() >= quantity) {
                quantity = addNumber;
            }
            addToCart(action);
        } else if (action == 3) {
            if (UserManager.getInstance().isNotLoggedIn(activity)) {
                LoginNavigator.toLogin(activity);
            } else {
                showCountDialog(action);
            }
        } else if (action == 5) {
            showCountDialog(action);
        } else if (action == 6) {//预售购买
            showCountDialog(action);
        }
    }

    private void startPreSellOrder() {
        // Login is checked before the order data is built from the current quantity.
        if (UserManager.getInstance().isNotLoggedIn(activity)) {
            LoginNavigator.toLogin(activity);
            return;
        }

        ProductData productData = buildProductData(quantity);
        Intent intent = new Intent(activity, PreSellOrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", productData);
        intent.putExtra("passed_address_id", addressId);

        startActivity(intent);
    }

    /**
     * Returns false without touching the cart when canBuy rejects the action. An existing line has
     * its count raised by quantity; otherwise a new line is added.
     */
    public boolean addToCart(int action) {

        if (canBuy(action)) {
            CartManager manager = CartManager.getInstance(activity);
            ProductData productData = findCartItem();
            if (productData != null) {
                productData.setCount(quantity + productData.getCount());
                manager.updateItem(productData);
                activity.updateCartBadge();
            } else {
                manager.addItem(buildProductData(quantity));
                activity.updateCartBadge();
            }

            ToastUtils.showAddedToCart(activity);
            // Subscribers to WaimaiCart are notified only after the cart has changed.
            EventBus.getDefault().post(new AMEvent.WaimaiCart());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first cart line with the same product id, or null. A line with a null custom key
     * matches any spec of the product.
     */
    private ProductData findCartItem() {
        ProductData productData = null;
        CartManager cartManager = CartManager.getInstance(activity);
        if (cartManager.getItems() != null && !cartManager.getItems().isEmpty()) {
            for (ProductData item : cartManager.getItems()) {
                if (item.getId() != null && item.getId().equals(product.getId())
                        && (item.getCustomAttrKey() == null || item.getCustomAttrKey().equals(getMatchedAttrIds()))) {
                    productData = item;
                    break;
                }
            }
        }
        return productData;
    }

    public void showCountDialog(final int action) {

        final Dialog dialog = new Dialog(activity, R.style.CustomizeDialog);
        dialog.setContentView(R.layout.mbusiness_layout_count_chose);

        ViewHelper.setRoundCorner(activity, dialog.findViewById(R.id.dialog_add_btn), 10, 1);
        ViewHelper.setRoundCorner(activity, dialog.findViewById(R.id.dialog_buy_btn), 10, 1);

        ViewHelper.applyThemeColor(dialog.findViewById(R.id.dialog_add_btn));
        ViewHelper.applyThemeBackground(activity, dialog.findViewById(R.id.dialog_buy_btn));


        // Any touch on the outer layout is consumed (onTouch returns true), and lifting the finger
        // dismisses the dialog.
        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });


        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 购买
                if (UserManager.getInstance().isNotLoggedIn(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    // When the wholesale minimum is not met, the toast returns before dismiss, so
                    // the dialog stays open and the count can be adjusted.
                    if (refreshAvailability()) {
                        int minCount = WholesaleUtils.getMinCount(product.getWholesalePricesData(), getMatchedAttrIds());
                        if (quantity < minCount) {
                            ToastUtils.show(activity, String.format(getString(R.string.text_wholesale_min_count), minCount));
                            return;
                        }
                    }
                    queryGifts(action);
                }

                dialog.dismiss();
            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 加入购物车
                addToCart(action);
                dialog.dismiss();
            }
        };

        // Only action 5 offers both add-to-cart and buy. The other actions show a single
        // full-width buy button.
        if (action == 5) {
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(listener2);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(listener1);
        } else {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button btnBuy = (Button) dialog.findViewById(R.id.dialog_buy_btn);
            btnBuy.setBackgroundResource(R.drawable.bg_btn_no_corner);
            ViewHelper.applyThemeColor(btnBuy);
            btnBuy.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            if (action == 6 || isPresell) {
                // getPresell() must not be null here whenever action is 6 or isPresell is set.
                // Type 2 goes straight to the presell order and is refused once the end time, in
                // milliseconds, has passed.
                if (product.getPresell().getPresellType() == 2) {
                    btnBuy.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                                ToastUtils.show(activity, R.string.deposit_price_time_overed);
                            } else {
                                startPreSellOrder();
                            }
                            dialog.dismiss();
                        }
                    });
                } else {
                    btnBuy.setOnClickListener(listener1);
                }
            } else {
                btnBuy.setOnClickListener(listener1);
            }
        }


        // For group buys, every dismissal closes the activity, including the one after a
        // successful purchase.
        if (groupId > 0) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }

        // These fields are rebound to the new dialog's views every time it opens, because
        // refreshPrice writes into whichever views they hold.
        coverImage = (ImageView) dialog.findViewById(R.id.dialog_product_image);
        priceView = (TextView) dialog.findViewById(R.id.dialog_product_price);
        addressText = (TextView) dialog.findViewById(R.id.dialog_deposit_price);
        stockView = (TextView) dialog.findViewById(R.id.dialog_stock_control);
        // Price and stock are filled only when the layout provides a price view.
        if (priceView != null) {
            refreshPrice(action);
            // Stock control 1 with stock 0 shows "no stock". Control 0 hides the stock text.
            // Otherwise the count is shown with its unit.
            if (product.getStockControl() == 1 && product.getStock() == 0) {
                stockView.setText(R.string.product_no_stock);
            } else if (product.getStockControl() == 0) {
                stockView.setText("");
            } else {
                stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), product.getStock()));
                DensityUtils.appendUnit(stockView, product.getUnit());
            }

            // Panic values replace the price and stock text set just above.
            if (PanicUtils.isPanic(product)) {
                priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(product.getPanicPrice())));
                if (product.getPanicCount() == 0) {
                    stockView.setText(R.string.product_no_stock);
                } else {
                    stockView.setText(String.format(activity.getString(R.string.activity_product_detail_stock), product.getPanicCount()));
                    DensityUtils.appendUnit(stockView, product.getUnit());
                }
            }
            ImageLoader2.with(activity)
                    .load(ImageUrlUtils.getResizedUrl(activity, ImageUrlUtils.getFullUrl(product.getCoverIcon()), 70, 70))
                    .placeholder(R.mipmap.def_item).into(coverImage);

        }

        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.dialog_flow_container);
        RelativeLayout linearLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        final ImageButton minusBtn = (ImageButton) linearLayout.findViewById(R.id.minus_btn);
        final ImageButton addBtn = (ImageButton) linearLayout.findViewById(R.id.add_btn);
        TextView limitBuyView = (TextView) linearLayout.findViewById(R.id.limit_buy);
        // Panic products show the single-user limit. Others show the limit only when limit buy is
        // on and the number is positive.
        if (PanicUtils.isPanic(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                limitBuyView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getSingleUserLimitCount()));
                DensityUtils.appendUnit(limitBuyView, product.getUnit());
            }
        } else {
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
                limitBuyView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
                DensityUtils.appendUnit(limitBuyView, product.getUnit());
            }
        }
        countView = (TextView) linearLayout.findViewById(R.id.product_count);
        countView.setText(String.valueOf(quantity));
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberInputDialog.show(activity, quantity, new NumberInputDialog.OnNumberSetListener() {
                    @Override
                    public void onNumberSet(int number) {
                        // The current quantity is passed as the previous value. The add button
                        // passes -1 instead.
                        setQuantity(number, action, quantity);
                    }
                });
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decreasing never goes below minBuy. For example, quantity 3, step 2 and minBuy 2
                // gives 1, which is clamped to 2 with a toast.
                quantity = quantity - addNumber;
                if (quantity < minBuy) {
                    quantity = minBuy;
                    ToastUtils.show(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuy, addNumber));
                }
                countView.setText(String.valueOf(quantity));
                refreshPrice(action);
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int counttt = quantity + addNumber;
                setQuantity(counttt, action, -1);
            }
        });

        container.addView(linearLayout);

        // Type 2 products never offer add-to-cart, even for action 5.
        if (product != null && product.getType() == 2) {
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
        }
        dialog.show();

    }

    /**
     * Price precedence is group price, then the group-specific price when groupId > 0, then member
     * price for actions 3 and 5, then the wholesale tier for the current quantity. Presell then
     * overwrites the text with its full price.
     */
    private void refreshPrice(int action) {
        if (priceView == null) {
            return;
        }
        if (hasCustomAttrs) {
            updateProductView();
        } else {
            long priceFin = product.getGroupPrice();
            if (groupId > 0) {
                priceFin = groupPrice;
            }
            if (3 == action || action == 5) {
                // The int cast truncates the member price before it is widened back to long.
                priceFin = (int) PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice());
            }
            if (refreshAvailability()) {
                priceFin = WholesaleUtils.getPrice(product.getWholesalePricesData(), getMatchedAttrIds(), quantity);
            }
            priceView.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice(priceFin)));
            if (refreshAvailability()) {
                DensityUtils.stylePrice(priceView, true);
            } else {
                DensityUtils.stylePrice(priceView, product);
            }
            if (action == 6 || isPresell) {
                priceFin = (int) product.getPresell().getPresellPrice();
                priceView.setText(String.format(activity.getString(R.string.pre_sell_all_price), DensityUtils.formatPrice(priceFin)));
                DensityUtils.scalePriceText(priceView, 0.7f, false);
                // The deposit line is shown for every presell type except 1.
                if (product.getPresell().getPresellType() != 1) {
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(String.format(activity.getString(R.string.pre_sell_reserve_price), DensityUtils.formatPrice(product.getPresell().getDepositPrice())));
                    DensityUtils.scalePriceText(addressText, 0.7f, false);
                }
            }
        }
    }

    private void dismissPopup() {
        // The reference is cleared after dismissing, so a closed dialog is never reused.
        if (specDialog != null && specDialog.isShowing()) {
            specDialog.dismiss();
            specDialog = null;
        }
    }

}
