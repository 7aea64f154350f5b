/*
 * Shows the signed-in user's cashier desk: the merchant logo, name and description, an optional
 * phone number, and a pay button that opens CashierInputActivity with the desk's details.
 * refreshCashierInfo is the central step and runs from initViews, onResume and
 * onVisibilityChanged. If the user id is null or the account is a guest, it shows the sign-in
 * layout. Otherwise it redraws the cached desk or fetches the desk list and shows the first entry.
 * The cashierInfo field is the shared state: showCashierInfo sets it, the pay button reads it, and
 * signing out clears it so the next signed-in refresh loads again.
 */
package com.ixdelin.mobile.module.cashier.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.cashier.ResourceIds;
import com.ixdelin.mobile.module.cashier.activities.CashierInputActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;

public class CashierFragment extends BaseFragment {

    private Activity activity;
    private Toolbar toolbar;

    private LinearLayout merchantInfoLayout;
    private LinearLayout cashierNullLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout signInLayout;

    private ImageView compIcon;
    private ImageView phoneIcon;
    private TextView compName;
    private TextView compContent;
    private TextView phoneText;
    private Button payButton;
    private Button signInButton;

    private String token;

    /**
     * Desk currently shown. Null means it has not been loaded yet or the user signed out, and
     * either case makes refreshCashierInfo fetch again.
     */
    private CashierDeskInfo cashierInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.layout.mcashier_fragment_cashier, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        activity = getActivity();

        initToolbar(view);

        merchantInfoLayout = view.findViewById(ResourceIds.id.ll_merchant_info);
        cashierNullLayout = view.findViewById(ResourceIds.id.ll_cashier_null);
        loadingLayout = view.findViewById(ResourceIds.id.ll_loading);

        signInLayout = view.findViewById(ResourceIds.id.sign_in_layout);
        compIcon = view.findViewById(ResourceIds.id.iv_comp_icon);
        phoneIcon = view.findViewById(ResourceIds.id.iv_icon_phone);
        compName = view.findViewById(ResourceIds.id.tv_comp_name);
        compContent = view.findViewById(ResourceIds.id.tv_comp_content);
        phoneText = view.findViewById(ResourceIds.id.tv_phone);

        payButton = view.findViewById(ResourceIds.id.btn_pay);
        signInButton = view.findViewById(ResourceIds.id.do_sign_in);

        // The phone row starts hidden and only becomes visible when showCashierInfo gets a
        // non-empty tel.
        phoneIcon.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        // Tints the phone icon with the highlight colour. SRC_ATOP keeps the icon's alpha shape
        // and replaces only its colour.
        Drawable drawable = phoneIcon.getDrawable();
        drawable.setColorFilter((activity.getResources().getColor(ResourceIds.color.text_color_high_light)), PorterDuff.Mode.SRC_ATOP);
        phoneIcon.setImageDrawable(drawable);


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CashierInputActivity.class);
                // Extras come from the desk last passed to showCashierInfo.
                intent.putExtra("cashierId", cashierInfo.getObjectId());
                // The ratio is only added when the desk's discount switch is on, so a desk with
                // the switch off sends no discountRatio extra at all.
                if(cashierInfo.isDiscountSwitch()) {
                    intent.putExtra("discountRatio", cashierInfo.getDiscountRatio());
                }
                intent.putExtra("cashierName", cashierInfo.getName());
                intent.putStringArrayListExtra("payTypes", cashierInfo.getPayTypes());
                intent.putStringArrayListExtra("channelTypes", cashierInfo.getChannelTypes());
                intent.putStringArrayListExtra("paymentTypes", cashierInfo.getPaymentTypes());
                startActivity(intent);
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.toLogin(activity);
            }
        });

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is only ever set from a non-empty tel, and this check keeps a tap on an
                // empty row from opening the dialer.
                if (!TextUtils.isEmpty(phoneText.getText().toString())) {
                    callMerchant();
                }
            }
        });

        // onResume calls refreshCashierInfo as well, so the sign-in state is checked again each
        // time the fragment resumes.
        refreshCashierInfo();
    }

    /**
     * token holds the user id, and a null id or a guest account counts as signed out. A signed-in
     * user with no cached desk gets merchant info hidden and a fetch, while a cached desk is
     * redrawn without a request. When signed out, the loading and merchant views are hidden and
     * the cache is dropped.
     */
    private void refreshCashierInfo(){
        token = UserManager.getInstance().getUserId(activity);
        if (token != null && !UserManager.getInstance().isGuest(activity)) {
            signInLayout.setVisibility(View.GONE);
            if(cashierInfo == null) {
                merchantInfoLayout.setVisibility(View.GONE);
                loadCashierDesk();
            }else {
                showCashierInfo(cashierInfo);
            }
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            merchantInfoLayout.setVisibility(View.GONE);
            cashierInfo = null;
        }
    }

    private void dialPhone(String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
            // place the call.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    private void loadCashierDesk(){

        // Both the success and failure callbacks hide this loading view again.
        loadingLayout.setVisibility(View.VISIBLE);
        CommonApiManager.getInstance().loadCashierDesk(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleDeskResponse((CashierDeskResponse)response);
            }

            public void handleDeskResponse(CashierDeskResponse response){
                // Only the first result is used. A null response, a null list or an empty list
                // shows the empty-cashier view instead.
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    showCashierInfo(response.getResults().get(0));
                }
                else {
                    merchantInfoLayout.setVisibility(View.GONE);
                    cashierNullLayout.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);

            }

            @Override
            public void onFail(Throwable e) {
                loadingLayout.setVisibility(View.GONE);
                // Apart from hiding the loading view, failure handling is left to onLoadFailed.
                onLoadFailed();
            }
        });
    }


    private void showCashierInfo(CashierDeskInfo cashierInfo){
        // The argument is stored even when it is null, so passing null also clears the cached
        // desk.
        this.cashierInfo = cashierInfo;
        if(this.cashierInfo != null) {
            merchantInfoLayout.setVisibility(View.VISIBLE);
            cashierNullLayout.setVisibility(View.GONE);
            // Requests a logo resized to 120x120. The same default drawable is used as the
            // placeholder and on error.
            ImageLoader2.with(activity).load(ImageUrlUtils.getResizedUrl(activity, this.cashierInfo.getLogo(), 120, 120)).placeholder(ResourceIds.drawable.def_item_details).centerCrop(true)
                    .error(ResourceIds.drawable.def_item_details).into(compIcon);

            compName.setText(this.cashierInfo.getName());
            compContent.setText(this.cashierInfo.getDesc());
            // The pay button keeps its layout text unless the desk gives a non-empty alias.
            if(!TextUtils.isEmpty(this.cashierInfo.getPayAlias())) {
                payButton.setText(this.cashierInfo.getPayAlias());
            }
            // An empty tel leaves the phone row untouched; this method only ever makes it visible,
            // never hides it again.
            if(!TextUtils.isEmpty(this.cashierInfo.getTel())) {
                phoneText.setText(this.cashierInfo.getTel());
                phoneText.setVisibility(View.VISIBLE);
                phoneIcon.setVisibility(View.VISIBLE);
            }
        }else{
            merchantInfoLayout.setVisibility(View.GONE);
            cashierNullLayout.setVisibility(View.VISIBLE);
        }

    }


    private void callMerchant() {
        dialPhone(phoneText.getText().toString());
    }

    @Override
    public void onVisibilityChanged(boolean showInfo){
        // Loads the cashier once when the page becomes visible and nothing is shown yet
        if (showInfo && needLoad) {
            // needLoad is cleared only when the refresh actually runs, which needs a non-guest
            // user with no cached desk. In every other case the next visibility change tries
            // again.
            if (!UserManager.getInstance().isGuest(activity) && cashierInfo == null) {
                needLoad = false;
                refreshCashierInfo();
            }
        }
    }

    private void initToolbar(View view) {
        toolbar = view.findViewById(ResourceIds.id.toolbar);

        TextView title = view.findViewById(ResourceIds.id.title);
        // NavBarUtils picks the title's visibility and text from a bool resource and the tab and
        // nav string resources.
        NavBarUtils.setNavTitle(getActivity(), title, ResourceIds.bool.hidden_nav_title_cashier,
                ResourceIds.string.activity_main_tab_cashier,
                ResourceIds.string.activity_main_nav_cashier);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Signing in or out elsewhere updates this page when the user returns to it.
        refreshCashierInfo();
    }



}
