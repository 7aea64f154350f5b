package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.ProductAttrAdapter;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.business.widget.FlowLayout;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrValue;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {
    private Product product;
    private ProductDetailActivity activity;
    private TextView stockView2;
    private ExpandableTextView descriptionView;
    private ViewPager viewPager;
    private ProductAttrAdapter adapter;
    private LinearLayout actionsLayout;
    private TextView titleText;
    private LinearLayout attrContainer;
    private ProductAttrs productAttrs;
    private View preSellView1;
    private TextView preSellLabel7;
    private NumberIndicator indicator;
    private ArrayList<String> attrNames;
    private ArrayList<Integer> selectedIndexes;
    private TextView countView;
    private TextView attrTitle;
    private TextView attrTitleLabel;
    private ArrayList<String> attrTextList;
    private int quantity;
    private boolean hasUnselected;
    private int minBuy;
    private int addNumber;
    private boolean isPriceShown = false;
    private Map<Integer, String> indexNames = new HashMap<Integer, String>();
    //设置购买数量
    private void setQuantity(int count, int source, int pastCount) {
        // Counts above 9999 are refused before any other check, and quantity is left unchanged.
        if (count > 9999) {
            String limitMax = activity.getString(BusinessResource.StringIds.limit_buy_max);
            limitMax = DensityUtils.replaceUnit(activity, limitMax, product.getUnit());
            ToastUtils2.showToast(activity, limitMax);
            return;
        }
        // A count is accepted only if it is at least minBuy and lands on a step of addNumber above
        // it. With minBuy 2 and addNumber 3, the counts 2, 5 and 8 pass and 4 is refused. An
        // addNumber of zero throws here.
        if (count >= minBuy && (count - minBuy) % addNumber == 0) {
            quantity = count;
            int _quantity = quantity;
            // For sources 1 and 4, the amount already in the cart counts toward the limits. With 3
            // in the cart and a count of 2, the checks below test 5.
            if ((source == 1 || source == 4) && findCartItem() != null) {
                _quantity = quantity + findCartItem().getCount();
            }
            if (PanicUtils.isPanicBuy(product)) {
                if (_quantity > product.getPanicCount()) {
                    // On a rejected count, quantity steps back by addNumber, or goes to pastCount
                    // unless that is -1. countView is left showing the old value.
                    quantity = quantity - addNumber;
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToastById(activity, BusinessResource.StringIds.activity_cart_no_more);
                } else if (product.getSingleUserLimitCount() > 0 && _quantity > product.getSingleUserLimitCount()) {
                    quantity = quantity - addNumber;
                    String str = String.format(activity.getString(BusinessResource.StringIds.toast_limit_buy), product.getSingleUserLimitCount());
                    str = DensityUtils.replaceUnit(activity, str, product.getUnit());
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToast(activity, str);
                } else {
                    countView.setText(String.valueOf(quantity));
                    updateSelectionText();
                    refreshPrice(source);
                }
            } else {
                // Stock is checked only when stock control is 1. A matched spec's stock wins over
                // the product stock.
                if (product.getStockControl() == 1 && _quantity > (productAttrs == null ? product.getStock() : productAttrs.getStock())) {
                    //如果大于库存
                    quantity = quantity - addNumber;
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToastById(activity, BusinessResource.StringIds.activity_cart_no_more);
                } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && _quantity > product.getLimitBuyNumber()) {
                    String str = String.format(activity.getString(BusinessResource.StringIds.toast_limit_buy), product.getLimitBuyNumber());
                    str = DensityUtils.replaceUnit(activity, str, product.getUnit());
                    quantity = quantity - addNumber;
                    if (pastCount != -1) quantity = pastCount;
                    ToastUtils2.showToast(activity, str);
                } else {
                    countView.setText(String.valueOf(quantity));
                    updateSelectionText();
                    refreshPrice(source);
                }
            }
        } else {
            ToastUtils2.showToast(activity, String.format(activity.getString(BusinessResource.StringIds.product_mini_buy_toast), minBuy, addNumber));
        }
    }

    //添加一组规格选项
    private void addAttrGroup(final CustomAttr attr, final int index) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout layout = (LinearLayout) inflater.inflate(BusinessResource.LayoutIds.mbusiness_view_flow, null);
        TextView title = (TextView) layout.findViewById(BusinessResource.ViewIds.flow_title);
        title.setText(attr.getText());
        final FlowLayout flowLayout = (FlowLayout) layout.findViewById(BusinessResource.ViewIds.flow_layout);

        for (int pos = 0; pos < attr.getVal().size(); pos++) {
            final ProductAttrValue value = attr.getVal().get(pos);
            TextView item = (TextView) inflater.inflate(BusinessResource.LayoutIds.mbusiness_view_attr, flowLayout, false);
            item.setText(value.getVal());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        v.setSelected(false);
                        // A deselected group holds the sentinel "noSelected", an empty name and
                        // index -1. The other methods test for these values.
                        attrTextList.set(index, "noSelected");
                        attrNames.set(index, "");
                        selectedIndexes.set(index, -1);
                    } else {
                        // Clears the other options in this group so that each group has at most
                        // one selected option.
                        for (int i = 0; i < flowLayout.getChildCount(); i++) {
                            flowLayout.getChildAt(i).setSelected(false);
                        }
                        v.setSelected(true);
                        attrTextList.set(index, ((TextView) v).getText().toString());
                        attrNames.set(index, attr.getText() + ":" + ((TextView) v).getText().toString());
                        selectedIndexes.set(index, flowLayout.indexOfChild(v));
                        indexNames.put(index, value.getKey());
                    }
                    isPriceShown = true;
                    // Called for its side effect of refreshing productAttrs before the views that
                    // depend on it are updated.
                    getMatchedAttrIds();
                    DebugLog.log(getMatchedAttrIds());
                    updateProductView();
                    updatePriceRange();
                    countView.setText(String.valueOf(quantity));
                    updateSelectionText();
                    updateOptionStates();
                }
            });
            flowLayout.addView(item);
        }
        // Restores the previous selection only after all option views have been added, since
        // getChildAt needs the child to exist.
        if (selectedIndexes.get(index) > -1) {
            flowLayout.getChildAt(selectedIndexes.get(index)).setSelected(true);
        }
        attrContainer.addView(layout);
    }

    private void updatePriceRange() {
        //多规格
        if (refreshAvailability()) {
            if (product.isMultiSpec()) {
                preSellView1.setVisibility(View.VISIBLE);
                String key = getMatchedAttrIds();
                // With no full spec match, the min to max wholesale range is shown instead of a
                // single spec's prices.
                if (TextUtils.isEmpty(key)) {
                    //规格价格区间
                    preSellLabel7.setVisibility(View.VISIBLE);
                    preSellView1.setVisibility(View.GONE);
                    // Prices are cast to long before formatting, so any fractional part is
                    // dropped.
                    String minPrice = String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                            DensityUtils.formatPrice((long) product.getWholesalePricesData().getMinPrice()));
                    String maxPrice = String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                            DensityUtils.formatPrice((long) product.getWholesalePricesData().getMaxPrice()));
                    preSellLabel7.setText(minPrice + " - " + maxPrice);
                    DensityUtils.setPriceTextStyle(preSellLabel7, true);
                } else {
                    //规格批发价格
                    preSellLabel7.setVisibility(View.GONE);
                    preSellView1.setVisibility(View.VISIBLE);
                    showWholesalePrices2(product.getWholesalePricesData().getWholesalePrices().get(getMatchedAttrIds()));
                }
            }
        }
    }

    private String getSelectedText() {
        String text = "";
        if (attrTextList == null)
            return text;
        try {
            if (attrTextList.contains("noSelected")) {
                // Set as a side effect here, and read by updateSelectionText.
                hasUnselected = true;
                for (int i = 0; i < attrTextList.size(); i++) {
                    if ("noSelected".equals(attrTextList.get(i))) {
                        // When any group is unselected, the text lists the unselected group names;
                        // otherwise it lists the chosen values. The parts are joined with "、".
                        text += product.getCustomAttr().get(i).getText() + "、";
                    }
                }
            } else {
                hasUnselected = false;
                for (int i = 0; i < attrTextList.size(); i++) {
                    text += attrTextList.get(i) + "、";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the trailing "、" separator.
        if (text.length() > 1) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    //抢购商品取抢购数量
    private int getAvailableStock(ProductAttrs attr) {
        int stock = attr.getStock();
        if (PanicUtils.isPanicBuy(product)) {
            // During a panic buy, the panic count replaces each spec's own stock, so every spec
            // shares one availability.
            stock = product.getPanicCount();
        }
        return stock;
    }

    private void updateOptionStates() {
        try {
            if (product.getCustomAttrs() == null || product.getCustomAttrs().isEmpty()) {
                return;
            }
            if (product.getCustomAttr() == null) return;
            if (product.getCustomAttr().isEmpty()) return;
            // Availability is only worked out for one or two groups. With more groups, every
            // option keeps its current state.
            if (product.getCustomAttr().size() > 2) return;
            if (product.getCustomAttr().size() == 1) {
                // Assumes the order of getCustomAttrs matches the order of the option views.
                // Combinations whose value equals the current selection are skipped, but index
                // still advances.
                String text = attrTextList.get(0);
                FlowLayout flowLayout = attrContainer.getChildAt(0).findViewById(BusinessResource.ViewIds.flow_layout);
                int index = 0;
                for (ProductAttrs attr : product.getCustomAttrs()) {
                    if (!text.equals(attr.getAttrs().get(0))) {
                        if (getAvailableStock(attr) > 0) {
                            flowLayout.getChildAt(index).setEnabled(true);
                        } else {
                            flowLayout.getChildAt(index).setEnabled(false);
                        }
                    }
                    index++;
                }
            } else if (product.getCustomAttr().size() == 2) {
                String text1 = attrTextList.get(0);
                String text2 = attrTextList.get(1);
                FlowLayout flowLayout1 = attrContainer.getChildAt(0).findViewById(BusinessResource.ViewIds.flow_layout);
                FlowLayout flowLayout2 = attrContainer.getChildAt(1).findViewById(BusinessResource.ViewIds.flow_layout);
                if (!"noSelected".equals(text1) && !"noSelected".equals(text2)) {
                    // text1 text2 是选中状态
                    int index1 = 0;
                    int index2 = 0;
                    for (ProductAttrs attr : product.getCustomAttrs()) {
                        // Counts only combinations that share the first selected value, so the nth
                        // match maps to the nth option view in the second group. The same pattern
                        // applies to index2 with the groups swapped.
                        if (text1.equals(attr.getAttrs().get(0))) {
                            if (!text2.equals(attr.getAttrs().get(1))) {
                                if (getAvailableStock(attr) > 0) {
                                    flowLayout2.getChildAt(index1).setEnabled(true);
                                } else {
                                    flowLayout2.getChildAt(index1).setEnabled(false);
                                }
                            }
                            index1++;
                        }
                        if (text2.equals(attr.getAttrs().get(1))) {
                            if (!text1.equals(attr.getAttrs().get(0))) {
                                if (getAvailableStock(attr) > 0) {
                                    flowLayout1.getChildAt(index2).setEnabled(true);
                                } else {
                                    flowLayout1.getChildAt(index2).setEnabled(false);
                                }
                            }
                            index2++;
                        }
                    }
                } else if (!"noSelected".equals(text1) && "noSelected".equals(text2)) {
                    // text1选中 text2未选中
                    for (int i = 0; i < flowLayout1.getChildCount(); i++) {
                        flowLayout1.getChildAt(i).setEnabled(true);
                    }

                    int index = 0;
                    for (ProductAttrs attr : product.getCustomAttrs()) {
                        if (text1.equals(attr.getAttrs().get(0))) {
                            if (getAvailableStock(attr) > 0) {
                                flowLayout2.getChildAt(index).setEnabled(true);
                            } else {
                                flowLayout2.getChildAt(index).setEnabled(false);
                            }
                            index++;
                        }
                    }
                } else if ("noSelected".equals(text1) && !"noSelected".equals(text2)) {
                    // text1 未选中 text2选中
                    for (int i = 0; i < flowLayout2.getChildCount(); i++) {
                        flowLayout2.getChildAt(i).setEnabled(true);
                    }

                    int index = 0;
                    for (ProductAttrs attr : product.getCustomAttrs()) {
                        if (text2.equals(attr.getAttrs().get(1))) {
                            if (getAvailableStock(attr) > 0) {
                                flowLayout1.getChildAt(index).setEnabled(true);
                            } else {
                                flowLayout1.getChildAt(index).setEnabled(false);
                            }
                            index++;
                        }
                    }
                } else {
                    // text1 text2都未选中
                    for (int i = 0; i < flowLayout1.getChildCount(); i++) {
                        flowLayout1.getChildAt(i).setEnabled(true);
                    }
                    for (int i = 0; i < flowLayout2.getChildCount(); i++) {
                        flowLayout2.getChildAt(i).setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSelectionText() {
        if (attrTextList == null || attrTextList.isEmpty()) return;
        if (hasUnselected) {
            attrTitleLabel.setText(BusinessResource.StringIds.text_choose);
        } else {
            attrTitleLabel.setText(BusinessResource.StringIds.product_attr_tip_choosed);
        }
        attrTitle.setText(getSelectedText());
        // Wholesale prices are refreshed only for multi-spec products when refreshAvailability
        // returns true.
        if (refreshAvailability() && product.isMultiSpec()) {
            refreshWholesalePrices();
        }
        DensityUtils.applyUnit(attrTitle, product.getUnit());
    }

    private String getMatchedAttrIds() {
        // Cleared first so a failed match never leaves the previous spec in productAttrs, which
        // setQuantity uses for stock.
        productAttrs = null;
        String text = "";
        for (String str : attrTextList) {
            text += str + ",";
        }
        if (product.getCustomAttrs() == null || product.getCustomAttrs().size() == 0) return "";
        text = text.substring(0, text.length() - 1);
        // A probe holding only the selected texts is looked up in getCustomAttrs. A group still
        // marked "noSelected" does not match a real combination, so the result is "".
        ProductAttrs attrs = new ProductAttrs();
        attrs.setAttrs(attrTextList);
        ToastUtils2.log("text : " + text);
        int index = product.getCustomAttrs().indexOf(attrs);
        if (index < 0 || index >= product.getCustomAttrs().size())
            return "";
        productAttrs = product.getCustomAttrs().get(index);
        ToastUtils2.log("mProductAttrs : " + productAttrs);
        String attrIds = "";
        for (String id : productAttrs.getIds()) {
            attrIds += id + ".";
        }
        // Ids are joined with dots; ids 12 and 34 give "12.34". This string is the key into the
        // wholesale price map.
        attrIds = attrIds.substring(0, attrIds.length() - 1);
        return attrIds;
    }



}
