/*
 * Shows a bottom-docked dialog with two tabs of the user's shopping cards: usable and unusable.
 * Each tab is a ShoppingCardListFragment that copies its starting data from this dialog's getters
 * in its own onCreate. The dialog reads a mall id, a ReserveOrderCalFee and a RefreshGiftCardParam
 * from its arguments. The fee object seeds the selected ids, unusable ids, per-tab id lists and
 * maximum amount. Binding a new card opens a bottom sheet that formats and posts the code, then
 * recomputes the fee with the refresh parameters, and both tabs reload from the new id lists. A
 * tab's confirm button sends the checked ids to the registered GiftCardSelectListener and closes
 * the dialog.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.common.CommonResources.ColorResources;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.CommonResources.StyleResources;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.UiUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.NavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.listener.GiftCardSelectListener;
import com.ixdelin.mobile.module.reverse.model.RefreshGiftCardParam;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderCalFee;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物卡弹框
 */
public class ShoppingCardDialog extends DialogFragment {
    private ViewPager viewPager;
    /**
     * Read by child tabs in their onCreate to pre-check matching cards; stays null when no fee
     * object was passed.
     */
    private ArrayList<Long> giftCardIds;//已使用的购物卡
    /**
     * Tab 0 drops every returned card whose id appears in this list.
     */
    private ArrayList<Long> unusableCardIds;//不可用的购物卡
    /**
     * Passed to each tab's adapter and compared with the sum of checked card values to decide when
     * further cards are marked with status 6.
     */
    private long maxGiftCardFee;//购物卡最大金额
    private ReserveOrderCalFee reserveFee;//预约费用
    private String mallId;
    private List<Fragment> fragments;
    /**
     * Ids sent with the first tab's card request; replaced after a new card is bound and the fee
     * is recomputed.
     */
    private ArrayList<Long> availableGiftCardIds = null;
    /**
     * Same role as availableGiftCardIds for the second tab.
     */
    private ArrayList<Long> notAvailableGiftCardIds = null;
    /**
     * Reassigned each time the bind sheet opens, so the bind callbacks can close the sheet that is
     * currently showing.
     */
    private BottomSheetDialog bottomSheetDialog;
    private GiftCardSelectListener callback;
    private CommonNavigator navigator;
    /**
     * Supplies every field of the fee recompute request in queryReserveFee, so it must be present
     * in the arguments before a card can be bound.
     */
    private RefreshGiftCardParam refreshParam;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mallId = bundle.getString("intent_key_mall_id");
            reserveFee = (ReserveOrderCalFee) bundle.getSerializable("intent_key_reserve_date");
            refreshParam = (RefreshGiftCardParam) bundle.getSerializable("intent_key_reserve_refresh");
        }
        if (reserveFee != null) {
            this.giftCardIds = reserveFee.getGiftCardIds();
            this.unusableCardIds = reserveFee.getUnUseableCardList();
            this.maxGiftCardFee = reserveFee.getMaxGiftCardFee();
            this.availableGiftCardIds = reserveFee.getAvailableGiftCardIds();
            this.notAvailableGiftCardIds = reserveFee.getNotAvailableGiftCardIds();
        }
    }

    public ArrayList<Long> getGiftCardIds() {
        return giftCardIds;
    }

    public ArrayList<Long> getUnusableCardIds() {
        return unusableCardIds;
    }

    public long getMaxGiftCardFee() {
        return maxGiftCardFee;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), StyleResources.smart_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(StyleResources.dialog_style);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setAttributes(lp);
    }

    /**
     * Returns the display height minus 30% of the status bar height, e.g. a 2340 px display with
     * an 80 px status bar gives 2340 - 24 = 2316. Returns 1920 with no context, and the status bar
     * height itself if the window manager is unavailable.
     */
    private int calcContentHeight() {
        int height = 1920;
        if (getContext() != null) {
            height = DensityUtils.getStatusBarHeight(getContext());
            WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                display.getSize(point);
                height = point.y - (int) (height * 0.3);
            }
        }
        return height;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and kept in rootView, so a recreated view returns the same tree and
        // initView runs only once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(LayoutResources.mcommon_view_shopping_card_dialog, container, false);
            initView();
        }
        return rootView;
    }

    private View rootView;

    /**
     * Wires the close, help and bind buttons, creates the two tab fragments and their titles, and
     * links the tab strip to the ViewPager. Both titles start with a count of 0 and are rewritten
     * by updateTabText as each tab finishes loading.
     */
    public void initView() {
        LinearLayoutCompat llDialog = rootView.findViewById(IdResources.ll_dialog);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) llDialog.getLayoutParams();
        // The params are changed in place before the view is attached, so the height applies at
        // the first layout. The cast assumes ll_dialog sits inside a CoordinatorLayout.
        params.height = calcContentHeight();
        rootView.findViewById(IdResources.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        final MagicIndicator indicator = rootView.findViewById(IdResources.indicator);
        final TextView tvHelp = rootView.findViewById(IdResources.tv_help);
        final TextView tvBindNewCard = rootView.findViewById(IdResources.tv_bind_new_card);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        tvBindNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindNewCardDialog();
            }
        });
        viewPager = rootView.findViewById(IdResources.view_pager);
        fragments = new ArrayList<>();
        // Arguments are (index, useType, mallId). Index 0 with type 1 is the usable tab, and index
        // 1 with type 2 is the unusable one. This order must match the titles list and the index
        // test in updateTabText.
        ShoppingCardListFragment canUseFragment = ShoppingCardListFragment.newInstance(0, 1, mallId);
        ShoppingCardListFragment notCanUseFragment = ShoppingCardListFragment.newInstance(1, 2, mallId);
        fragments.add(canUseFragment);
        fragments.add(notCanUseFragment);
        final List<String> titles = new ArrayList<>();
        titles.add(String.format(getString(StringRes.text_can_use_count), 0));
        titles.add(String.format(getString(StringRes.text_can_not_use_count), 0));
        // The child fragment manager makes this dialog the tabs' parent fragment, which they rely
        // on to read their data and to report back.
        viewPager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(), fragments, titles));
        navigator = new CommonNavigator(getContext());
        navigator.setAdjustMode(true);
        navigator.setScrollPivotX(0.65f);
        navigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public TitleView getTitleView(Context context, final int position) {
                // One title view is built per position; clicking it switches the pager page, while
                // ViewPagerHelper keeps the strip in step when the pager is swiped.
                SimpleTitleView simplePagerTitleView = new ColorTitleView(context);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setText(titles.get(position));
                simplePagerTitleView.setNormalColor(context.getResources()
                        .getColor(ColorResources.r_color_minor));
                simplePagerTitleView.setSelectedColor(context.getResources()
                        .getColor(ColorResources.r_color_major));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UiUtil.dpToPx(context, 3));
                indicator.setLineWidth(UiUtil.dpToPx(context, 50));
                indicator.setRoundRadius(UiUtil.dpToPx(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(context.getResources().getColor(ColorResources.text_color_high_light));
                return indicator;
            }
        });
        indicator.setNavigator(navigator);
        // Forwards the pager's scroll and selection events to the indicator so the line follows
        // the current page.
        ViewPagerHelper.bind(indicator, viewPager);
        // With only two pages, a limit of 1 keeps both tab fragments created at once, so
        // refreshing from queryReserveFee reaches both.
        viewPager.setOffscreenPageLimit(1);
    }

    //显示使用帮助
    private void showHelp() {
        CommonApiManager.getInstance().loadShoppingCardExplain(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                onExplainLoaded((ResponseBody) object);
            }

            @Override
            public void onFail(Throwable throwable) {

            }

            public void onExplainLoaded(ResponseBody responseBody) {
                // If the body cannot be read or parsed, explain stays empty and the page still
                // opens with blank content.
                String explain = "";
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    explain = jsonObject.optString("explain");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("intent_key_content", explain);
                intent.putExtra("intent_key_title", getString(StringRes.text_use_help));
                startActivity(intent);

            }
        });
    }

    /**
     * Called by each tab after loading with its index and card count. Index 0 uses the
     * usable-count format and any other index uses the unusable one. The cast relies on the title
     * views built in getTitleView.
     */
    public void updateTabText(int index, int count) {
        TitleView titleView = navigator.getPagerTitleView(index);
        SimpleTitleView view = (SimpleTitleView) titleView;
        view.setText(index == 0 ? String.format(getString(StringRes.text_can_use_count), count) :
                String.format(getString(StringRes.text_can_not_use_count), count));
    }

    /**
     * Builds a new bottom sheet each time for entering a card code. Its bind button is enabled
     * only while the code, without dashes, has exactly 16 characters.
     */
    private void showBindNewCardDialog() {
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(LayoutResources.mcommon_view_shopping_card_bind_new_dialog);
        bottomSheetDialog.findViewById(IdResources.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        final View tvBind = bottomSheetDialog.findViewById(IdResources.tv_bind);
        tvBind.setEnabled(false);
        final EditText etNewCard = bottomSheetDialog.findViewById(IdResources.et_new_card);
        etNewCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Normalises the code on every edit: upper-case, strip dashes, cut to 16
                // characters, then insert a dash after each group of 4. For example, typing
                // "abcd1234e" becomes "ABCD-1234-E".
                if (s != null && s.length() > 0) {
                    final String formatStr = s.toString();
                    String formattedCode = formatStr.toUpperCase().replace("-", "");
                    if (formattedCode.length() > 16) {
                        formattedCode = formattedCode.substring(0, 16);
                    }
                    // 每4位插入一个"-"
                    if (formattedCode.length() > 4) {
                        String twoGroups = formattedCode.substring(0, 4).concat("-").concat(formattedCode.substring(4));
                        if (formattedCode.length() > 8) {
                            String threeGroups = formattedCode.substring(0, 4).concat("-").concat(formattedCode.substring(4, 8).concat("-").concat(formattedCode.substring(8)));
                            if (formattedCode.length() > 12) {
                                formattedCode = formattedCode.substring(0, 4).concat("-").concat(formattedCode.substring(4, 8).concat("-")
                                        .concat(formattedCode.substring(8, 12).concat("-").concat(formattedCode.substring(12))));
                            } else {
                                formattedCode = threeGroups;
                            }
                        } else {
                            formattedCode = twoGroups;
                        }
                    }
                    // The text is set back only when it differs. setText fires this watcher again,
                    // but that pass yields the same string and stops, so there is no loop. The
                    // cursor is moved to the end.
                    if (!formatStr.equals(formattedCode)) {
                        etNewCard.setText(formattedCode);
                        etNewCard.setSelection(formattedCode.length());
                    }
                }
                // Reads the field rather than s, so the length check sees the text after any
                // reformatting above. Empty input keeps the button disabled.
                if (etNewCard.getText().toString().replace("-", "").length() == 16) {
                    tvBind.setEnabled(true);
                } else {
                    tvBind.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dashes are stripped so only the raw 16 characters are sent.
                final String code = etNewCard.getText().toString().replace("-", "");
                bindCard(code);
            }
        });

        // The sheet's own container is resized to the main dialog's height and expanded before
        // show, so it opens fully instead of in the collapsed state.
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            params.height = calcContentHeight();
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        bottomSheetDialog.show();
    }

    /**
     * Posts the code. A returned card with a positive id counts as bound: the sheet closes and the
     * fee is recomputed. A null card, or an id of 0 or less, shows the bind-failed toast and
     * leaves the sheet open. Request failures show the error with the same fallback text.
     */
    private void bindCard(final String code) {
        CommonApiManager.getInstance().bindShoppingCard(code, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                onCardBound((ShoppingCard) object);
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showError(getContext(), throwable, getString(StringRes.text_bind_fail));
            }

            public void onCardBound(ShoppingCard card) {
                if (card != null && card.getId() > 0) {
                    bottomSheetDialog.dismiss();
                    queryReserveFee();
                } else {
                    ToastUtils2.showToast(getContext(), StringRes.text_bind_fail);
                }
            }
        });
    }

    /**
     * Rebuilds the fee request from refreshParam so the server recalculates which card ids fall in
     * each tab now that a new card is bound.
     */
    private void queryReserveFee() {
        JSONObject jsonObject = new JSONObject();
        JSONArray reserveCards = new JSONArray();
        try {
            jsonObject.put("balanceSwitch", refreshParam.balanceSwitch);
            jsonObject.put("integralSwitch", refreshParam.integralSwitch);
            jsonObject.put("prepayCardSwitch", refreshParam.prepayCardSwitch);
            jsonObject.put("voucherId", refreshParam.voucherId);
            jsonObject.put("reserveId", refreshParam.reserveId);
            jsonObject.put("durationDate", refreshParam.durationDate);
            jsonObject.put("durationTime", refreshParam.durationTime);
            jsonObject.put("durationKey", refreshParam.durationKey);
            // orderQuantity is sent only when positive, and giftCardIds only when the list has
            // items; otherwise the keys are left out.
            if (refreshParam.orderQuantity > 0) {
                jsonObject.put("orderQuantity", refreshParam.orderQuantity);
            }
            if (refreshParam.reserveCards != null && !refreshParam.reserveCards.isEmpty()) {
                for (Long cardId : refreshParam.reserveCards) {
                    reserveCards.put(cardId);
                }
                jsonObject.put("giftCardIds", reserveCards);
            }
            jsonObject.put("range", refreshParam.range);
            // promotionType and specialOfferId are added only for promotion type 4 when
            // refreshParam carries a non-empty mall id.
            if (refreshParam.promotionType == 4 && !TextUtils.isEmpty(refreshParam.mallId)) {
                jsonObject.put("promotionType", refreshParam.promotionType);
                jsonObject.put("specialOfferId", refreshParam.specialOfferId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReserveApiManager.getInstance().calcReserveFee(jsonObject, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                onFeeLoaded((ReserveOrderCalFee) object);
            }

            @Override
            public void onFail(Throwable throwable) {

            }

            // Only the two per-tab id lists are replaced; the selected ids, unusable ids and max
            // fee keep their values from the arguments. Both tabs are then refreshed, and each
            // re-reads its list through the getters below.
            public void onFeeLoaded(ReserveOrderCalFee reserveFee) {
                availableGiftCardIds = reserveFee.getAvailableGiftCardIds();
                notAvailableGiftCardIds = reserveFee.getNotAvailableGiftCardIds();
                ShoppingCardListFragment fragment = (ShoppingCardListFragment) fragments.get(0);
                fragment.refresh();
                fragment = (ShoppingCardListFragment) fragments.get(1);
                fragment.refresh();
            }
        });
    }

    public ArrayList<Long> getAvailableGiftCardIds() {
        return availableGiftCardIds;
    }

    public ArrayList<Long> getNotAvailableGiftCardIds() {
        return notAvailableGiftCardIds;
    }

    /**
     * If no listener is set, confirmSelection still closes the dialog but the chosen ids go
     * nowhere.
     */
    public void setCallback(GiftCardSelectListener callback) {
        this.callback = callback;
    }

    /**
     * Called from a tab's confirm button. The listener receives the checked ids, which may be an
     * empty list, and the dialog closes either way.
     */
    public void confirmSelection(ArrayList<Long> ids) {
        if (callback != null) {
            callback.onGiftCardsSelected(ids);
        }
        dismiss();
    }
}
