package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.GroupPurchaseDetailActivity;
import com.ixdelin.mobile.module.business.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.ProductAttrAdapter;
import com.ixdelin.mobile.module.business.adapters.TermsAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.GroupRule;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.utils.DateFormatter;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {
    private GroupRule groupRule;
    private Product product;
    private Level memberLevel;
    private int quantity;
    private ProductAttrs productAttrs;
    private List<Comment> comments = new ArrayList<>();
    private List<TermsInfo> terms = new ArrayList<>();
    private RelativeLayout addressChoseLayout;
    private RelativeLayout postLayout;
    private RelativeLayout levelBuyLayout;
    private TextView addressText;
    private TextView priceView;
    private TextView countView;
    private TextView postText;
    private LinearLayout actionsLayout;
    private VoucherAdapter voucherAdapter;
    private ImageButton favorButton;
    private ProductAttrAdapter adapter;
    private ViewPager viewPager;
    private NumberIndicator indicator;
    private TagView tagView;
    private ArrayList<String> attrNames;
    private ArrayList<Integer> selectedIndexes;
    private ProductDetailActivity activity;
    private ExpandableTextView descriptionView;
    private LinearLayout bottomContainer;
    private TextView groupNoticeText;
    private View groupRuleLayout;
    private TextView groupRuleContent;
    private View groupRuleAction;

    /**
     * Shows the price tiers as a coloured bullet list, wires the rule link, and loads open groups.
     * Nothing is shown when there are no rules.
     */
    private void showGroupRules() {
        groupRule = product.getGroupRules();
        final StringBuffer ruleText = new StringBuffer();
        if (groupRule != null) {
            if (groupRule.getPriceRules() != null && groupRule.getPriceRules().size() > 0) {
                SpannableStringBuilder spBuilder = new SpannableStringBuilder("");
                int color = activity.getResources().getColor(R.color.text_color_high_light);
                String tmpTag = activity.getString(R.string.pro_activity_detail_group_rule_item_tag);
                for (int i = 0; i < groupRule.getPriceRules().size(); i++) {
                    GroupRule.PriceRule priceRule = groupRule.getPriceRules().get(i);
                    // The last item gets no trailing newline and is followed by ";" rather than ";
                    // ".
                    if (i == groupRule.getPriceRules().size() - 1) {
                        // A ceil of -1 marks an open-ended top tier. That case is checked only on
                        // the last rule and uses the format without an upper bound.
                        if (groupRule.getPriceRules().get(i).getCeil() == -1) {
                            String prices = activity.getString(R.string.pro_activity_detail_group_rule_item_last_type_no_limit);
                            prices = String.format(prices, priceRule.getFloor(), DensityUtils.formatPrice(priceRule.getPrice()));
                            ruleText.append(prices);
                            ruleText.append(";");
                            SpannableString sp = new SpannableString("• ".concat(prices));
                            sp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The span offsets are shifted by 2 for the "• " prefix. The highlight
                            // starts right after tmpTag, so each item string needs to contain that
                            // tag for the coloured part to land after it.
                            sp.setSpan(new ForegroundColorSpan(color), prices.indexOf(tmpTag) + tmpTag.length() + 2, prices.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spBuilder.append(sp);
                        } else {
                            String prices = activity.getString(R.string.pro_activity_detail_group_rule_item_last);
                            prices = String.format(prices, priceRule.getFloor(), DensityUtils.formatPrice(priceRule.getPrice()));
                            ruleText.append(prices);
                            ruleText.append(";");
                            SpannableString sp = new SpannableString("• ".concat(prices));
                            sp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new ForegroundColorSpan(color), prices.indexOf(tmpTag) + tmpTag.length() + 2, prices.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spBuilder.append(sp);
                        }
                    } else {
                        String priceRules = activity.getString(R.string.pro_activity_detail_group_rule_item);
                        priceRules = String.format(priceRules, priceRule.getFloor(), priceRule.getCeil(), DensityUtils.formatPrice(priceRule.getPrice()));
                        ruleText.append(priceRules);
                        ruleText.append("; ");
                        SpannableString sp = new SpannableString("• ".concat(priceRules));
                        // set text color
                        sp.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(color), priceRules.indexOf(tmpTag) + tmpTag.length() + 2, priceRules.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spBuilder.append(sp).append("\n");
                    }
                }
                groupRuleLayout.setVisibility(View.VISIBLE);
                groupRuleContent.setText(spBuilder);
                groupRuleAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, RuleActivity.class);
                        // The rule screen gets the plain text joined with semicolons, not the
                        // coloured spans.
                        intent.putExtra("intent_key_rule", ruleText.toString());
                        intent.putExtra("intent_key_is_group", true);
                        startActivity(intent);
                    }
                });
                // Open groups are fetched only when the product has price rules.
                loadGroupPurchases();
            }
        }
    }

    // 加载拼团列表
    private void loadGroupPurchases() {
        BusinessApiManager.getInstance().getProductGroupPurchases(product.getId(), new ApiCallbacks.ApiCallback<MaxResponse<GroupPurchase>>() {
            @Override
            public void onSuccess(MaxResponse<GroupPurchase> data) {
                handleResponse(data);
            }

            // A failed request is ignored: no rows are added and bottomContainer keeps its current
            // visibility.
            @Override
            public void onFail(Throwable error) {
            }

            public void handleResponse(MaxResponse<GroupPurchase> response) {
                if (response != null) {
                    if (response.getCount() > 0) {
                        String suffix;
                        // Iterates up to getCount() and indexes getResults(), so the count must
                        // not exceed the size of the results list.
                        for (int index = 0; index < response.getCount(); index++) {
                            final GroupPurchase temp = response.getResults().get(index);
                            // Milliseconds left in this group: the window in minutes converted to
                            // ms, added to the creation time, minus the server time carried by the
                            // product rather than the device clock. For example, a 30 minute
                            // window created 10 minutes before the server time leaves 1,200,000
                            // ms.
                            final long time = temp.getGroupTimeInterval() * 60000L + temp.getCreatedAt() - product.getServerTime();
                            // A group whose window has already passed gets no row, no countdown
                            // and no notice text.
                            if (time < 0) {
                                // skip the closed group purchases
                                continue;
                            }
                            suffix = "";
                            View itemView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_group_item_fragment_info_detail, null);
                            // groupRule here is the field set in showGroupRules. This method is
                            // only called there, after the rule list was found non-empty.
                            for (int i = 0; i < groupRule.getPriceRules().size(); i++) {
                                GroupRule.PriceRule rule = groupRule.getPriceRules().get(i);
                                // Tier match: floor is inclusive, ceil is exclusive, and -1 means
                                // no upper bound. With floor 2 and ceil 5, 4 members match but 5
                                // do not. Only the first matching tier is used.
                                if (temp.getCurrentPerson() >= rule.getFloor() && (temp.getCurrentPerson() < rule.getCeil() || rule.getCeil() == -1)) {
                                    // If the price paid when joining differs from the current tier
                                    // price, the difference is appended. For example, a group
                                    // price of 1000 against a tier price of 800 appends 200
                                    // through formatPrice.
                                    if (temp.getGroupPrice() != rule.getPrice()) {
                                        suffix = String.format(activity.getString(R.string.bbc_group_purchase_reserve_return), DensityUtils.formatPrice(temp.getGroupPrice() - rule.getPrice()));
                                    }
                                    break;
                                }
                            }
                            ((TextView) itemView.findViewById(R.id.group_buy_no)).setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_mems), temp.getCurrentPerson()).concat(suffix));
                            itemView.findViewById(R.id.group_buy_go).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // start the group buy detail activity
                                    Intent intent = new Intent(activity, GroupPurchaseDetailActivity.class);
                                    intent.putExtra("product_id", temp.getProductId());
                                    intent.putExtra("group_id", temp.getId());
                                    activity.startActivity(intent);
                                }
                            });
                            final TextView groupPrice = ((TextView) itemView.findViewById(R.id.group_buy_price));
                            groupPrice.setText(String.format(activity.getString(R.string.activity_product_detail_price), DensityUtils.formatPrice((long) temp.getGroupPrice())));
                            DensityUtils.setPriceStyle(groupPrice, true);
                            ((TextView) itemView.findViewById(R.id.group_buy_leader_name)).setText(temp.getPartakers().get(0).getMemberNick());
                            ImageLoader2.with(activity)
                                    .load(ImageUrlUtils.getThumbnailUrl(activity, temp.getPartakers().get(0).getMemberIcon(), 40, 40))
                                    .placeholder(R.mipmap.ic_user)
                                    .apply().into(((ImageView) itemView.findViewById(R.id.group_buy_leader_icon)));

                            final TextView groupTime = (TextView) itemView.findViewById(R.id.group_buy_time);
                            groupTime.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time),
                                    DateFormatter.formatDuration(activity, time)));
                            new CountDownTimer(time, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Once the activity is gone, the tick hides the row through
                                    // onFinish instead of formatting text.
                                    if (activity == null) {
                                        onFinish();
                                        return;
                                    }
                                    groupTime.setText(String.format(activity.getString(R.string.bbc_group_purchase_reserve_time),
                                            DateFormatter.formatDuration(activity, millisUntilFinished)));
                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown ends the row is hidden, not removed, so
                                    // it keeps its place in bottomContainer.
                                    itemView.setVisibility(View.GONE);
                                }
                            }.start();
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // These margins are raw pixels, not dp.
                            lp.setMargins(0, 5, 0, 5);
                            itemView.setLayoutParams(lp);
                            bottomContainer.addView(itemView);
                            // The container starts out hidden. The notice is written only for the
                            // first open group, using that group's size minus one.
                            if (bottomContainer.getVisibility() == View.GONE) {
                                bottomContainer.setVisibility(View.VISIBLE);
                                groupNoticeText.setText(String.format(activity.getString(R.string.bbc_group_purchase_notice1), String.valueOf(temp.getGroupPerson() - 1)));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only hides sections; nothing here makes them visible again.
     */
    private void hideUnusedSections(Product product) {
        //描述为空则隐藏
        if (TextUtils.isEmpty(product.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        }
        //包邮商品隐藏配送地址
        if (!product.isNeedPost()) {
            addressChoseLayout.setVisibility(View.GONE);
            postLayout.setVisibility(View.GONE);
            postText.setVisibility(View.GONE);
        }
    }

    private void showIcons(Product product) {
        List<String> icons = product.getIcons();
        adapter = new ProductAttrAdapter(activity, icons, product.getVideos());
        viewPager.setAdapter(adapter);
        // The indicator count follows icons only, and icons must not be null.
        indicator.setItemCount(icons.size());
        indicator.setIndex(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.terms_layout) {
            showTermsSheet();
        } else if (v.getId() == R.id.propery_chose) {
            showSelectDialog(4);
        } else if (v.getId() == R.id.address_chose) {
            chooseAddress();
        } else if (v.getId() == R.id.product_voucher_layout) {
            showVoucherSheet();
        } else if (v.getId() == R.id.favor_btn) {
            // The selected state of the button decides whether this click removes or adds the
            // favourite.
            if (favorButton.isSelected()) {
                removeFavor();
            } else {
                addFavor();
            }
        } else if (v.getId() == R.id.promotion_layout) {
            showPromotions();
        } else if (v.getId() == R.id.serial_layout) {
            showSerialInfo();
        } else if (v.getId() == R.id.layout_fragment_product_detail_member_level_buy) {
            // Member level purchase requires login, so a logged-out user is sent to the login
            // screen first.
            if (UserManager.getInstance().isNotLoggedIn(activity)) {
                LoginNavigator.toLogin(activity);
                return;
            }
            Intent intent = new Intent(activity, MemberLevelBuyActivity.class);
            intent.putExtra("product_price", product.getPrice());
            intent.putExtra("product_id", product.getId());
            startActivity(intent);
        }
    }

    private boolean canBuy(int from) {
        return checkBuyable(from, product, productAttrs);
    }

    /**
     * Runs the checks in a fixed order and shows a message for the first one that fails: attribute
     * selection, member level, stock or panic limits, payment support, then the 9999 cap. Returns
     * true only when every check passes.
     */
    private boolean checkBuyable(int from, Product product, ProductAttrs productAttrs) {
        int quan = 0;
        if (product == null) {
            return false;
        }
        // With no attributes chosen, a product that has custom attributes cannot be bought, and
        // the user is prompted to select them.
        if (productAttrs == null) {
            if (product.getCustomAttr() != null && !product.getCustomAttr().isEmpty()) {
                ToastUtils2.showText(activity, getSelectedText());
                return false;
            }
        }
        // From 3, only the chosen quantity is checked. Any other caller adds what is already in
        // the cart, so 2 chosen plus 3 in the cart is checked as 5.
        if (from == 3) {
            quan = quantity;
        } else {
            // the amount already in the cart counts too
            quan = quantity;
            if (findCartItem() != null) {
                quan += findCartItem().getCount();
            }
        }
        boolean enableLevel = true;
        // The level gate applies only when the product has levels and the switch is on. A missing
        // member level then counts as not allowed.
        if (product.hasLevels() && product.isLevelSwitch()) {
            if (memberLevel != null && product.contain(memberLevel)) {
                enableLevel = true;
            } else {
                enableLevel = false;
            }
        }
        if (enableLevel) {
            // Panic-buy products skip the stock and limit checks below and use panicCount and
            // singleUserLimitCount instead.
            if (!PanicUtils.isPanicBuy(product)) {
                // Stock is checked only when stock control is 1. A stock of 0 is rejected before
                // the quantity is compared.
                if (product.getStockControl() == 1) {
                    if (productAttrs != null) {
                        if (productAttrs.getStock() == 0) {
                            ToastUtils2.showResource(activity, R.string.product_no_stock);
                            return false;
                        } else if (quan > productAttrs.getStock()) {
                            ToastUtils2.showResource(activity, R.string.activity_cart_no_more);
                            return false;
                        } else if (product.isLimitBuy() && quan > product.getLimitBuyNumber()) {
                            String text = activity.getString(R.string.toast_limit_buy);
                            text = String.format(text, product.getLimitBuyNumber());
                            text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                            ToastUtils2.showText(activity, text);
                            return false;
                        }
                    } else {
                        if (product.getStock() == 0) {
                            ToastUtils2.showResource(activity, R.string.product_no_stock);
                            return false;
                        } else if (quan > product.getStock()) {
                            ToastUtils2.showResource(activity, R.string.activity_cart_no_more);
                            return false;
                        } else if (product.isLimitBuy() && quan > product.getLimitBuyNumber()) {
                            String text = activity.getString(R.string.toast_limit_buy);
                            text = String.format(text, product.getLimitBuyNumber());
                            text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                            ToastUtils2.showText(activity, text);
                            return false;
                        }
                    }
                } else if (product.isLimitBuy() && quan > product.getLimitBuyNumber()) {
                    String text = activity.getString(R.string.toast_limit_buy);
                    text = String.format(text, product.getLimitBuyNumber());
                    text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                    ToastUtils2.showText(activity, text);
                    return false;
                }
            } else {
                if (quan > product.getPanicCount()) {
                    ToastUtils2.showResource(activity, R.string.activity_cart_no_more);
                    return false;
                } else if (quan > product.getSingleUserLimitCount()) {
                    String text = activity.getString(R.string.toast_limit_buy);
                    text = String.format(text, product.getSingleUserLimitCount());
                    text = DensityUtils.replaceUnit(activity, text, product.getUnit());
                    ToastUtils2.showText(activity, text);
                    return false;
                }
            }
        } else {
            // When level purchase is enabled, the dialog offers a jump to level purchase.
            // Otherwise it only informs the user. Both paths return false.
            if (activity.getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                String msg = activity.getResources().getString(R.string.product_level_limit_dialog_content);
                msg = String.format(msg, product.getLevelsText());
                new AlertDialog.Builder(activity).setTitle(R.string.mcommon_level_limit_dialog_title).setMessage(msg).setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The deep link scheme is the app_id string, so this stays inside the same
                        // app.
                        intent.setData(Uri.parse(activity.getString(R.string.app_id).concat("://module.account.levelbuy")));
                        intent.setAction("ixdelin.action.goto");
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
            } else {
                new AlertDialog.Builder(activity).setTitle(R.string.mcommon_level_limit_dialog_title).setMessage(String.format(getString(R.string.mcommon_level_limit_dialog_content), product.getLevelsText())).setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null).show();
            }

            return false;
        }
        // With online payment and payment on delivery both off, only products that can be paid
        // fully with points (permitted and scale 100) can be bought.
        if (activity.getResources().getInteger(R.integer.pay_on_line) == 0 && activity.getResources().getInteger(R.integer.pay_on_delivery) == 0) {
            if (!product.isIntegralExchangePermit() || product.getIntegralExchangeScale() != 100) {
                ToastUtils2.showResource(activity, R.string.activity_cart_not_support_integral);
                return false;
            }
        }
        // A single purchase never goes above 9999 units, including what is in the cart.
        if (quan > 9999) {
            String max = activity.getString(R.string.limit_buy_max);
            max = DensityUtils.replaceUnit(activity, max, product.getUnit());
            ToastUtils2.showText(activity, max);
            return false;
        }
        return true;
    }

    private void showVoucherSheet() {
        // The voucher list reuses the shared adapter. The 8 dp decoration is added to a freshly
        // inflated RecyclerView each time, so it does not pile up.
        BottomSheetDialog bsDialog = new BottomSheetDialog(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_detail_bottom_sheet_voucher, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerview);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, DensityUtils.dpToPx(activity, 8), 0));
        bsDialog.setContentView(dialogView);
        bsDialog.show();
    }

    private void showTermsSheet() {
        BottomSheetDialog bsDialog = new BottomSheetDialog(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_dialog_recycler_view, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerview);
        // A new adapter over the same terms list is built each time the sheet opens.
        recyclerView.setAdapter(new TermsAdapter(activity, terms));
        bsDialog.setContentView(dialogView);
        bsDialog.show();
    }

    public static class ProductOption {
        private String label;
        private String title;
        private int count;
        private String key;

        /**
         * The parameter order (key, label, title, count) differs from the field order, so callers
         * must pass key first.
         */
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
