/*
 * Lists the user's shopping cards in three swipeable tabs, each a ShoppingCardFragment, under a
 * tab strip with a sliding line indicator. Each tab title carries a count that starts at zero and
 * is later rewritten through updateTabCount. The help link fetches explanation text from
 * CommonApiManager and shows it in WebViewActivity. A bottom-sheet dialog takes a 16-character
 * card number, regroups it into dash-separated blocks of four as the user types, enables binding
 * only at full length and submits the value without dashes. A successful bind jumps to the first
 * tab and refreshes it. setupViews must run before updateTabCount or any bind result, since both
 * use the navigator, pager and fragment list it creates.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.account.fragments.ShoppingCardFragment;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.UiUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.NavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MyShoppingCardActivity extends BaseActivity {
    /**
     * Holds the title views; updateTabCount finds a title here by its index.
     */
    private CommonNavigator indicatorNavigator;
    private ViewPager viewPager;
    /**
     * Order matches tabTitles and the pager positions; entry 0 is the page refreshed after a
     * successful bind.
     */
    List<Fragment> cardFragments;
    /**
     * Replaced on every showBindDialog call; the bind success callback dismisses whichever dialog
     * is current when the response arrives.
     */
    BottomSheetDialog bindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResources.layout.mcommon_activity_my_shopping_card);
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.id.toolbar);
        setToolbarTitle(toolbar, getString(CommonResources.string.text_shopping_card));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon simply closes this screen rather than going through the action bar's
        // up handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setupViews() {
        MagicIndicator indicator = (MagicIndicator) findViewById(CommonResources.id.indicator);
        TextView help = (TextView) findViewById(CommonResources.id.tv_help);
        TextView bindNewCard = (TextView) findViewById(CommonResources.id.tv_bind_new_card);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUseHelp();
            }
        });
        bindNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindDialog();
            }
        });

        viewPager = (ViewPager) findViewById(CommonResources.id.view_pager);
        cardFragments = new ArrayList<>();
        // The first argument equals the page position (0, 1, 2), so these three lines must stay in
        // the same order as the titles below.
        cardFragments.add(ShoppingCardFragment.newInstance(0, 3));
        cardFragments.add(ShoppingCardFragment.newInstance(1, 4));
        cardFragments.add(ShoppingCardFragment.newInstance(2, 5));
        final List<String> tabTitles = new ArrayList<>();
        // Each format string takes one integer; titles start at 0, and updateTabCount formats the
        // same strings with the real count without changing tabTitles.
        tabTitles.add(String.format(getString(CommonResources.string.text_can_use_count), 0));
        tabTitles.add(String.format(getString(CommonResources.string.text_use_out_count), 0));
        tabTitles.add(String.format(getString(CommonResources.string.text_time_out_count), 0));

        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), cardFragments, tabTitles));
        indicatorNavigator = new CommonNavigator(this);
        indicatorNavigator.setAdjustMode(true);
        indicatorNavigator.setScrollPivotX(0.65f);
        // The adapter reads the final tabTitles list, so the strip always shows exactly as many
        // titles as pages (three).
        indicatorNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public TitleView getTitleView(Context context, final int index) {
                // Built as a ColorTitleView but handled as a SimpleTitleView;
                // updateTabCount relies on that cast.
                SimpleTitleView clipPagerTitleView = new ColorTitleView(context);
                clipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                clipPagerTitleView.setText(tabTitles.get(index));
                clipPagerTitleView.setNormalColor(context.getResources().getColor(CommonResources.color.r_color_minor));
                clipPagerTitleView.setSelectedColor(context.getResources().getColor(CommonResources.color.r_color_major));
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager; the bind call below carries swipes back
                        // to the indicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return clipPagerTitleView;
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
                indicator.setColors(context.getResources().getColor(CommonResources.color.text_color_high_light));
                return indicator;
            }
        });
        indicator.setNavigator(indicatorNavigator);
        // Links pager scroll and selection events to the indicator so the line and the highlighted
        // title follow swipes.
        ViewPagerHelper.bind(indicator, viewPager);

        // Keeps one page on each side of the current one alive; from the middle tab all three
        // fragments stay created, while from tab 0 the third page may be torn down.
        viewPager.setOffscreenPageLimit(1);
    }

    private void showUseHelp() {
        // On success the body is read as JSON and its "explain" field becomes the web page
        // content.
        CommonApiManager.getInstance().getShoppingCardExplain(new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                // Starts empty so a parse failure still opens WebViewActivity, just with no
                // content; optString also yields an empty string when the key is absent.
                String explanation = "";
                try {
                    JSONObject jsonObject = new JSONObject(body.string());
                    explanation = jsonObject.optString("explain");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MyShoppingCardActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_content", explanation);
                intent.putExtra("intent_key_title", getString(CommonResources.string.text_use_help));
                startActivity(intent);
            }

            @Override
            public void onFail(Throwable e) {
                // On failure only an error toast is shown and no page opens.
                ToastUtils2.showError(MyShoppingCardActivity.this, e);
            }
        });
    }

    /**
     * Index 0 takes the usable-count string, 1 the used-out string, and any other index the
     * timed-out string; for example updateTabCount(1, 7) sets the second title to the used-out
     * text formatted with 7.
     */
    public void updateTabCount(int index, int count) {
        ((SimpleTitleView) indicatorNavigator.getPagerTitleView(index)).setText(index == 0 ? String.format(getString(CommonResources.string.text_can_use_count), count) : index == 1 ? String.format(getString(CommonResources.string.text_use_out_count), count) : String.format(getString(CommonResources.string.text_time_out_count), count));
    }

    private void showBindDialog() {
        // A fresh dialog and fresh listeners are built on each tap, so nothing typed earlier
        // carries over.
        bindDialog = new BottomSheetDialog(this);
        bindDialog.setContentView(CommonResources.layout.mcommon_view_shopping_card_bind_new_dialog);
        bindDialog.findViewById(CommonResources.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDialog.dismiss();
            }
        });

        final View tvBind = bindDialog.findViewById(CommonResources.id.tv_bind);
        // Stays disabled until the text watcher sees exactly 16 characters.
        tvBind.setEnabled(false);
        final EditText etNewCard = (EditText) bindDialog.findViewById(CommonResources.id.et_new_card);
        etNewCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Normalises the input: upper-cases it, strips dashes, keeps at most 16 characters
                // and regroups them. For example "abcd1234e" becomes "ABCD1234E" (length 9), which
                // passes the >4 and >8 checks but not >12, giving "ABCD-1234-E".
                if (s != null && s.length() > 0) {
                    String newStr = s.toString();
                    String value = newStr.toUpperCase().replace("-","");
                    // Extra characters are dropped, so pasting 20 characters keeps only the first
                    // 16.
                    if(value.length() > 16){
                        value = value.substring(0,16);
                    }
                    // Group the card number in blocks of four separated by dashes
                    String formatted = value;
                    if(value.length() > 4){
                        formatted = value.substring(0,4).concat("-").concat(value.substring(4));
                        if(value.length() > 8){
                            formatted = value.substring(0,4).concat("-").concat(value.substring(4,8)).concat("-").concat(value.substring(8));
                            if(value.length() > 12){
                                formatted = value.substring(0,4).concat("-").concat(value.substring(4,8)).concat("-").concat(value.substring(8,12)).concat("-").concat(value.substring(12));
                            }
                        }
                    }

                    // setText fires onTextChanged again; the second pass finds the text already
                    // formatted, so this check is what stops the loop. The cursor is moved to the
                    // end, so edits in the middle also jump the cursor there.
                    if (!newStr.equals(formatted)) {
                        etNewCard.setText(formatted);
                        etNewCard.setSelection(formatted.length());
                    }
                }

                // Checked on every change, including cleared text; characters are counted without
                // dashes, and letters count as well as digits.
                if(etNewCard.getText().toString().replace("-","").length() == 16){
                    tvBind.setEnabled(true);
                }else{
                    tvBind.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits the upper-cased value without dashes, e.g. "ABCD-1234-EFGH-5678" is sent
                // as "ABCD1234EFGH5678".
                String value = etNewCard.getText().toString().replace("-","");
                bindCard(value);
            }
        });

        // The sheet's frame is looked up by the Material design_bottom_sheet id; if it is not
        // found, sizing is skipped and the dialog opens at its default size.
        FrameLayout bottomSheet = (FrameLayout) bindDialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            // Fixes the sheet height, then forces the expanded state so it opens at full height
            // rather than peeking.
            layoutParams.height = computeSheetHeight();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        bindDialog.show();
    }

    private void bindCard(String cardNo) {
        CommonApiManager.getInstance().bindShoppingCard(cardNo,
                new ApiCallbacks.ApiCallback<ShoppingCard>() {
                    @Override
                    public void onSuccess(ShoppingCard card) {
                        // The dialog closes on any successful response, before the card is
                        // checked.
                        bindDialog.dismiss();
                        // Only a card with a positive id counts as bound; a null card or an id of
                        // 0 or less shows the failure toast.
                        if(card != null && card.getId() > 0){
                            ToastUtils2.showSuccess(MyShoppingCardActivity.this, CommonResources.string.text_bind_success);
                            // Shows the first tab and refreshes it so the new card appears; the
                            // cast holds because every list entry comes from
                            // ShoppingCardFragment.newInstance.
                            viewPager.setCurrentItem(0,true);
                            ((ShoppingCardFragment) cardFragments.get(0)).refresh();
                        }else{
                            ToastUtils2.showFailure(MyShoppingCardActivity.this,CommonResources.string.text_bind_fail);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // On a request failure the dialog stays open, so the user can correct the
                        // number and try again.
                        ToastUtils2.showApiError(MyShoppingCardActivity.this,e,getString(CommonResources.string.text_bind_fail));
                    }
                });
    }

    /**
     * Starts from DensityUtils' screen height; when the window manager is available, returns the
     * display height minus 30% of that figure. For example, with both values at 2000 it returns
     * 2000 - 600 = 1400; without a window manager it returns the full 2000.
     */
    private int computeSheetHeight() {
        int tempHeight = DensityUtils.getScreenHeight(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
            int height = size.y;
            tempHeight = height - (int) (tempHeight * .3);
        }
        return tempHeight;
    }
}
