package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.business.widget.AddCartDialog;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ButtonStyleUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.FeatureConfig;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    private ProductDetailActivity activity;
    private Product product;
    private List<TermsInfo> terms = new ArrayList<>();
    private LinearLayout attrContainer;
    /**
     * Step used by the plus and minus buttons.
     */
    private int addNumber;
    /**
     * Lowest quantity the minus button allows.
     */
    private int minBuy;
    // Quantity
    private int quantity;
    // AttrDialog
    private AddCartDialog specDialog;
    private Level memberLevel;
    private List<Promotion> promotions;
    private ExpandableTextView descriptionView;
    private boolean available;
    private boolean groupActive;
    private NumberIndicator indicator;
    private TextView countView;

    private ViewPager viewPager;
    private TextView stockView;
    private TextView priceView;
    private TextView addressText;
    private TextView stockView2;

    private TextView attrView;
    private ImageView coverImage;
    private ImageView productImage2;
    private ProductAttrs productAttrs;
    private boolean isPresell;
    private String label;
    private RelativeLayout levelBuyLayout;
    private ArrayList<String> picUrls;
    private ArrayList<String> detailImages;

    private View preSellView1;
    private View preSellView2;
    private View preSellView3;
    private View preSellView4;
    private TextView preSellLabel1;
    private TextView preSellLabel2;
    private TextView preSellLabel3;
    private TextView preSellLabel4;
    private TextView preSellLabel5;
    private TextView preSellLabel6;
    private TextView preSellLabel7;
    private String addressId;
    private boolean buyMode;

    /**
     * Above zero, dismissing a type 2 chooser finishes the activity.
     */
    private int groupId;


    /**
     * Holds one selectable option. The constructor takes key, title, label in that order, and
     * getCode returns the key.
     */
    public static class ProductOption {
        private String key, label, title;
        private int count;

        public ProductOption(String key, String title, String label, int count) {
            this.key = key;
            this.title = title;
            this.label = label;
            this.count = count;
        }

        public String getLabel() {
            return label;
        }

        public String getCode() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }
    }

    public void showSelectDialog(final int type) {
        // The spec dialog is used only when all of these hold: the feature is on, the type is 1 or
        // 3, the product is not pre-sell and no group deal is active. Otherwise, or when there are
        // no custom attrs or more than three, the generic chooser below is built instead.
        if (FeatureConfig.isSpecDialogEnabled() && (type == 1 || type == 3) && !isPresell && !groupActive) {
            ArrayList<CustomAttr> customAttr = product.getCustomAttr();
            if (customAttr != null && !customAttr.isEmpty() && customAttr.size() <= 3) {
                // The spec dialog is built once and reused. The type, level, promotions and other
                // arguments passed at creation stay fixed for later calls.
                if (specDialog == null) {
                    specDialog = new AddCartDialog(activity, R.style.smart_dialog, type, memberLevel, promotions, label, available, activity.notInDelivery, product);
                    if (!TextUtils.isEmpty(addressId)) {
                        specDialog.setPassedAddressId(addressId);
                    }
                    specDialog.setOnConfirmListener(new AddCartDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dismissPopup();
                        }
                    });
                }
                specDialog.show();
                // Returning here skips the generic chooser, so none of the field rebinding below
                // happens on this path.
                return;
            }
        }
        // Every later call resets this, so it reflects only the most recent dialog type.
        buyMode = type == 2;
        final Dialog dialog = new Dialog(activity, R.style.smart_dialog);
        dialog.setContentView(R.layout.mbusiness_layout_property_chose);
        ButtonStyleUtils.setCorners(activity, dialog.findViewById(R.id.dialog_add_btn), 10, 1);
        ButtonStyleUtils.setCorners(activity, dialog.findViewById(R.id.dialog_buy_btn), 10, 1);
        ButtonStyleUtils.styleOutlined(dialog.findViewById(R.id.dialog_add_btn));
        ButtonStyleUtils.styleFilled(activity, dialog.findViewById(R.id.dialog_buy_btn));

        // Every touch on the outer layout is consumed and the dialog closes on finger up. Touches
        // on child views that handle their own events still reach those views.
        dialog.findViewById(R.id.dialog_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        // The login check comes first. The wholesale minimum is enforced only when available is
        // true. A quantity below it shows a toast and leaves the dialog open.
        View.OnClickListener payListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isNotLoggedIn(activity)) {
                    LoginNavigator.toLogin(activity);
                } else {
                    if (available) {
                        int minCount = WholesaleUtils.getMinCount(product.getWholesalePricesData(), getMatchedAttrIds());
                        if (quantity < minCount) {
                            ToastUtils2.showMessage(activity, String.format(getString(R.string.text_wholesale_min_count), minCount));
                            return;
                        }
                    }
                    queryGifts(type);
                    dialog.dismiss();
                }
            }
        };
        // For an available multi-spec product the dialog stays open and the quantity resets to 1,
        // so another spec can be added. Otherwise the dialog closes after adding.
        View.OnClickListener addcartListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(type);
                if (available && product.isMultiSpec()) {
                    quantity = 1;
                    setQuantity(quantity, type, quantity);
                } else {
                    dialog.dismiss();
                }
            }
        };
        // Pre-sell with type 4. Before the start time both buttons are disabled. Type 2 pre-sell
        // takes a deposit through the buy button only.
        if (type == 4 && isPresell) {
            Button addBtn = ((Button) dialog.findViewById(R.id.dialog_add_btn));
            Button payBtn = ((Button) dialog.findViewById(R.id.dialog_buy_btn));
            if (product.getPresell().getPresellStartAt() > System.currentTimeMillis()) {
                addBtn.setEnabled(false);
                payBtn.setEnabled(false);

                if (product.getPresell().getPresellType() == 2) {
                    payBtn.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                }
                payBtn.setBackgroundColor(activity.getResources().getColor(R.color.bg_btn_disable));
            } else {
                if (product.getPresell().getPresellType() == 2) {
                    addBtn.setEnabled(false);
                    payBtn.setText(activity.getString(R.string.pre_sell_reserve_pay_now));
                    payBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The end time is checked at click time. Once expired, a toast is
                            // shown and the dialog stays open.
                            if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                                ToastUtils2.showMessageRes(activity, R.string.deposit_price_time_overed);
                            } else {
                                startPreSellOrder();
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addcartListener);
                    dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(payListener);

                }
            }
        } else if (type == 4 || type == 5 || (type == 1 && groupActive)) {
            dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(addcartListener);
            dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(payListener);
        } else {
            // Only one button is shown here, and the buy button is restyled and relabelled. It
            // adds to the cart for type 1, starts a deposit order for type 2 pre-sell, and pays in
            // all other cases.
            dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            Button addBtn = ((Button) dialog.findViewById(R.id.dialog_buy_btn));
            ButtonStyleUtils.styleOutlined(addBtn);
            addBtn.setText(activity.getString(R.string.pro_activity_order_voucher_list_btn));
            if (type == 1) {
                addBtn.setOnClickListener(addcartListener);
            } else if (isPresell && product.getPresell().getPresellType() == 2) {
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (product.getPresell().getPresellEndAt() < System.currentTimeMillis()) {
                            ToastUtils2.showMessageRes(activity, R.string.deposit_price_time_overed);
                        } else {
                            startPreSellOrder();
                        }
                        // This path closes the dialog even after the expiry toast, unlike the type
                        // 4 deposit button above.
                        dialog.dismiss();
                    }
                });
            } else {
                addBtn.setOnClickListener(payListener);
                // With a group id, any dismissal finishes the activity, including tapping outside
                // and closing after paying.
                if (type == 2 && groupId > 0) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                }
            }
        }
        // A type 2 product never shows the add button, whatever branch ran above.
        if (product != null) {
            if (product.getType() == 2) {
                dialog.findViewById(R.id.dialog_add_btn).setVisibility(View.GONE);
            }
        }

        // These fields are rebound to the newest dialog on every call. Code using them always
        // targets the last chooser shown.
        coverImage = (dialog.findViewById(R.id.dialog_product_image));
        productImage2 = (dialog.findViewById(R.id.dialog_product_image2));
        priceView = (dialog.findViewById(R.id.dialog_product_price));
        addressText = (dialog.findViewById(R.id.dialog_deposit_price));
        stockView = (dialog.findViewById(R.id.dialog_stock_control));
        attrView = (dialog.findViewById(R.id.dialog_attr));
        preSellView1 = dialog.findViewById(R.id.rl_wholesale_price);
        preSellView2 = dialog.findViewById(R.id.ll_wholesale1);
        preSellView3 = dialog.findViewById(R.id.ll_wholesale2);
        preSellView4 = dialog.findViewById(R.id.ll_wholesale3);
        preSellLabel1 = dialog.findViewById(R.id.tv_wholesale_price1);
        preSellLabel3 = dialog.findViewById(R.id.tv_wholesale_price2);
        preSellLabel5 = dialog.findViewById(R.id.tv_wholesale_price3);
        preSellLabel2 = dialog.findViewById(R.id.tv_wholesale_limit1);
        preSellLabel4 = dialog.findViewById(R.id.tv_wholesale_limit2);
        preSellLabel6 = dialog.findViewById(R.id.tv_wholesale_limit3);
        preSellLabel7 = dialog.findViewById(R.id.tv_show_price);
        // The tier rows start INVISIBLE rather than GONE so they keep their space.
        // showDialogWholesalePrices reveals as many as there are tiers.
        preSellView2.setVisibility(View.INVISIBLE);
        preSellView3.setVisibility(View.INVISIBLE);
        preSellView4.setVisibility(View.INVISIBLE);
        // Without availability the price range label and the whole wholesale block are removed.
        if (available) {
            updatePriceRange();
        } else {
            preSellLabel7.setVisibility(View.GONE);
            preSellView1.setVisibility(View.GONE);
        }
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf gives -1 when the selected spec image is not in the list. The value is
                // clamped to the first picture.
                int position = 0;
                if (productAttrs != null)
                    position = picUrls.indexOf(productAttrs.getImage());
                if (position < 0)
                    position = 0;
                Intent intent = new Intent(activity, ImageSlideViewerActivity.class);
                intent.putStringArrayListExtra("pics", picUrls);
                intent.putStringArrayListExtra("texts", detailImages);
                intent.putExtra("show_number", true);
                intent.putExtra("position", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, coverImage, activity.getString(R.string.slide_image_transition_name));
                ActivityCompat.startActivity(activity, intent, options.toBundle());
            }
        });
        updateProductView();

        // Attribute groups are added first and the count row is appended after them, so the
        // quantity control always sits last.
        attrContainer = dialog.findViewById(R.id.dialog_flow_container);
        int index = 0;
        for (CustomAttr customAttr : product.getCustomAttr()) {
            addAttrGroup(customAttr, index++);
        }

        updateOptionStates();

        RelativeLayout flowView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mbusiness_view_flow_count, null);
        ImageButton minusButton = flowView.findViewById(R.id.minus_btn);
        ImageButton addButton = flowView.findViewById(R.id.add_btn);
        countView = flowView.findViewById(R.id.product_count);
        countView.setText(String.valueOf(quantity));
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked number goes through setQuantity, with the current quantity as the
                // third argument.
                ToastUtils.showNumberInput(activity, quantity, new ToastUtils.NumberPickerListener() {
                    @Override
                    public void onNumberPicked(int number) {
                        setQuantity(number, type, quantity);
                    }
                });
            }
        });

        // Per-user purchase limit hint
        TextView limitView = flowView.findViewById(R.id.limit_buy);
        // A panic-buy limit takes precedence over the ordinary limit-buy. Either text is set only
        // when its limit is above zero.
        if (PanicUtils.isPanicBuy(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                limitView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getSingleUserLimitCount()));
                DensityUtils.appendUnit(limitView, product.getUnit());
            }
        } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            limitView.setText(String.format(activity.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
            DensityUtils.appendUnit(limitView, product.getUnit());
        }
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by addNumber and clamps at minBuy. Example: addNumber 5, minBuy 10,
                // quantity 12 gives 7, which is clamped to 10 with a toast.
                quantity -= addNumber;
                if (quantity < minBuy) {
                    quantity = minBuy;
                    ToastUtils2.showMessage(activity, String.format(activity.getString(R.string.product_mini_buy_toast), minBuy, addNumber));
                }
                countView.setText(String.valueOf(quantity));
                updateSelectionText();
                setQuantity(quantity, type, -1);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the minus path, this neither clamps nor updates countView itself; both
                // are left to setQuantity.
                int number = quantity + addNumber;
                setQuantity(number, type, -1);
            }
        });
        attrContainer.addView(flowView);

        // The dialog is pinned to the bottom at full display width. The attributes are applied
        // after show() so the width set here is the one in effect on the shown window.
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_style);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        dialog.show();
        window.setAttributes(p);
        updateSelectionText();

        // This runs after all branches above, so it decides the final enabled state of both
        // buttons in every case.
        if (activity.notInDelivery) {
            dialog.findViewById(R.id.tv_product_not_in_delivery).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dialog_add_btn).setEnabled(false);
            dialog.findViewById(R.id.dialog_buy_btn).setEnabled(false);

        } else {
            dialog.findViewById(R.id.tv_product_not_in_delivery).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_add_btn).setEnabled(true);
            dialog.findViewById(R.id.dialog_buy_btn).setEnabled(true);

        }
    }

    /**
     * Fills at most three tier rows; any further tiers are ignored. Null or empty input leaves the
     * rows as they were. Without a product unit a default unit string is used.
     */
    private void showDialogWholesalePrices(List<Product.WholesalePrices> prices) {
        if (prices != null && prices.size() > 0) {
            String unit = "";
            if (TextUtils.isEmpty(product.getUnit())) {
                unit = getString(R.string.activity_product_detail_unit);
            } else {
                unit = product.getUnit();
            }
            // Always true once the outer check passed.
            if (prices.size() >= 1) {
                preSellView2.setVisibility(View.VISIBLE);
                preSellView3.setVisibility(View.INVISIBLE);
                preSellView4.setVisibility(View.INVISIBLE);

                Product.WholesalePrices price = prices.get(0);
                preSellLabel1.setText(String.format(getString(R.string.activity_reserve_money), DensityUtils.formatPrice(price.getWholesalePrice())));
                DensityUtils.scaleText(preSellLabel1, 1.8f, true);
                // The first tier shows only a "from" count, and only when that count is above
                // zero.
                if (price.getStartWholesaleCount() > 0) {
                    preSellLabel2.setText(String.format(getString(R.string.text_wholesale_count_limit_start),
                            price.getStartWholesaleCount(), unit));
                }

            }
            if (prices.size() >= 2) {
                preSellView3.setVisibility(View.VISIBLE);
                preSellView4.setVisibility(View.INVISIBLE);
                Product.WholesalePrices price = prices.get(1);
                preSellLabel3.setText(String.format(getString(R.string.activity_reserve_money), DensityUtils.formatPrice(price.getWholesalePrice())));
                DensityUtils.scaleText(preSellLabel3, 1.8f, true);
                // A range is shown only when both ends are above zero. Otherwise the max form is
                // shown with the start count. Example: start 50, end 0 goes to the max form with
                // 50.
                if (price.getStartWholesaleCount() > 0 && price.getEndWholesaleCount() > 0) {
                    preSellLabel4.setText(String.format(getString(R.string.text_wholesale_count_limit_range), price.getStartWholesaleCount(),
                            price.getEndWholesaleCount(), unit));
                } else {
                    preSellLabel4.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            price.getStartWholesaleCount(), unit));
                }
            }
            if (prices.size() >= 3) {
                preSellView4.setVisibility(View.VISIBLE);
                Product.WholesalePrices price = prices.get(2);
                preSellLabel5.setText(String.format(getString(R.string.activity_reserve_money), DensityUtils.formatPrice(price.getWholesalePrice())));
                DensityUtils.scaleText(preSellLabel5, 1.8f, true);
                if (price.getStartWholesaleCount() > 0 && price.getEndWholesaleCount() > 0) {
                    preSellLabel6.setText(String.format(getString(R.string.text_wholesale_count_limit_range), price.getStartWholesaleCount(),
                            price.getEndWholesaleCount(), unit));
                } else {
                    preSellLabel6.setText(String.format(getString(R.string.text_wholesale_count_limit_max),
                            price.getStartWholesaleCount(), unit));
                }
            }
        }
    }

}
