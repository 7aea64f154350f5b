/*
 * Shows vouchers as tabs of VoucherFragment pages chosen by the "type" intent extra: types 1, 2
 * and 3 each build usable, used and scrapped tabs, type 3 also scoping them to the "mallId" extra.
 * Any other type builds up to six tabs, depending on two integer resources. The exchange button
 * opens VoucherExchangeActivity with request 22, and an OK result refreshes the usable pages. A
 * result with request 23 is searched for a "voucher=" parameter whose value goes to
 * exchangeVoucher, which calls the API and refreshes the same pages. usableFragment and
 * mallFragment are the state shared by setup and these refresh paths; on destroy the screen
 * reports to CommonLibApp and clears the voucher-page flag in ChatPreferences.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.adapters.AfterSaleTabAdapter;
import com.ixdelin.mobile.module.account.fragments.VoucherFragment;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ChatPreferences;
import com.ixdelin.mobile.module.common.utils.ThrottledClickListener;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVoucherActivity extends AccountBaseActivity {

    /**
     * Read from the "type" extra with default 0; 0 or any value other than 1, 2 or 3 takes the
     * combined-tab branch in setupViews.
     */
    private int voucherType;
    private ImageButton exchangeButton;
    private ImageButton scannerButton;
    /**
     * First usable page of types 1 to 3, or of the product tabs in the combined branch; stays null
     * when that branch skips the product tabs.
     */
    private VoucherFragment usableFragment;
    /**
     * Set only in the combined branch when the business resource is below 1001; otherwise it stays
     * null and refreshes skip it.
     */
    private VoucherFragment mallFragment;
    /**
     * May be null when the extra is absent; it is passed only to the type-3 pages.
     */
    private String mallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.layout.maccount_activity_my_voucher);
        voucherType = getIntent().getIntExtra("type", 0);
        mallId = getIntent().getStringExtra("mallId");
        setupViews();
    }

    private void setupViews() {

        Toolbar toolbar = (Toolbar) findViewById(AccountResource.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(AccountResource.id.title);
        // Only type 3 uses the mall member voucher title; every other type shows the generic
        // title.
        setTextViewTitle(title, getString(voucherType == 3 ? AccountResource.string.business_mall_member_voucher : AccountResource.string.acc_activity_my_voucher_title));
        exchangeButton = (ImageButton) findViewById(AccountResource.id.exchange);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 22 is the one onActivityResult answers with a refresh; the current
                // type is forwarded to the exchange screen.
                startActivityForResult(new Intent(MyVoucherActivity.this, VoucherExchangeActivity.class).putExtra("type", voucherType), 22);
            }
        });
        // 扫码兑换优惠券
        scannerButton = (ImageButton) findViewById(AccountResource.id.ib_scanner);
        // Shown for type 2 or when the business resource is below 1001; otherwise the button keeps
        // its layout visibility and gets no listener.
        if (voucherType == 2 || getResources().getInteger(AccountResource.integer.business) < 1001) {
            scannerButton.setVisibility(View.VISIBLE);
            scannerButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    Intent intent = new Intent(MyVoucherActivity.this, ScannerActivity.class);
                    startActivity(intent);
                    // This screen closes once the scanner has been started.
                    finish();
                }
            });
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(AccountResource.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(AccountResource.id.view_pager);
        // Three pages means all tabs stay alive for types 1 to 3; the combined branch raises this
        // to 6.
        viewPager.setOffscreenPageLimit(3);

        AfterSaleTabAdapter adapter = new AfterSaleTabAdapter(getSupportFragmentManager());

        if (voucherType == 1) {
             // The boolean is true for type 2, type 3 and the mall half of the combined branch,
             // and false elsewhere. The second number is the tab's status (0, 1, 2), and the third
             // is the page's position in the pager.
             usableFragment = VoucherFragment.newInstance(false, 0, 0);
            VoucherFragment usedFragment = VoucherFragment.newInstance(false, 1, 1);
            VoucherFragment scrapFragment = VoucherFragment.newInstance(false, 2, 2);
            usableFragment.setTabLayout(tabLayout);
            usedFragment.setTabLayout(tabLayout);
            scrapFragment.setTabLayout(tabLayout);
            // Titles start with a count of 0 filled into each format string.
            adapter.addFragment(usableFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_usable), 0));
            adapter.addFragment(usedFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_used), 0));
            adapter.addFragment(scrapFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_scrap), 0));
        } else if (voucherType == 2) {
             usableFragment = VoucherFragment.newInstance(true, 0, 0);
            VoucherFragment usedFragment = VoucherFragment.newInstance(true, 1, 1);
            VoucherFragment scrapFragment = VoucherFragment.newInstance(true, 2, 2);
            usableFragment.setTabLayout(tabLayout);
            usedFragment.setTabLayout(tabLayout);
            scrapFragment.setTabLayout(tabLayout);
            adapter.addFragment(usableFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_usable), 0));
            adapter.addFragment(usedFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_used), 0));
            adapter.addFragment(scrapFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_scrap), 0));
        } else if(voucherType == 3) {
             usableFragment = VoucherFragment.newInstance(true, 0, 0);
            // All three type-3 pages receive the same mallId.
            usableFragment.setMallId(mallId);
            VoucherFragment usedFragment = VoucherFragment.newInstance(true, 1, 1);
            usedFragment.setMallId(mallId);
            VoucherFragment scrapFragment = VoucherFragment.newInstance(true, 2, 2);
            scrapFragment.setMallId(mallId);
            usableFragment.setTabLayout(tabLayout);
            usedFragment.setTabLayout(tabLayout);
            scrapFragment.setTabLayout(tabLayout);
            adapter.addFragment(usableFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_usable), 0));
            adapter.addFragment(usedFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_used), 0));
            adapter.addFragment(scrapFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_scrap), 0));
        } else {
            // Pager position of the first mall tab: 0 when the product tabs are skipped, 3 when
            // they come first. With both resources below 1001 there are six tabs and the mall
            // pages sit at 3, 4 and 5; with neither below 1001 the adapter stays empty.
            int position = 0;
            viewPager.setOffscreenPageLimit(6);
            if(getResources().getInteger(AccountResource.integer.product) < 1001){
                // Mall voucher tabs follow the three product voucher tabs
                position = 3;
                usableFragment = VoucherFragment.newInstance(false, 0, 0);
                VoucherFragment usedFragment = VoucherFragment.newInstance(false, 1, 1);
                VoucherFragment scrapFragment = VoucherFragment.newInstance(false, 2, 2);
                usableFragment.setTabLayout(tabLayout);
                usedFragment.setTabLayout(tabLayout);
                scrapFragment.setTabLayout(tabLayout);
                adapter.addFragment(usableFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_usable), 0));
                adapter.addFragment(usedFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_used), 0));
                adapter.addFragment(scrapFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_scrap), 0));
            }
            if(getResources().getInteger(AccountResource.integer.business) < 1001){
                // Kept in a field so exchanges can refresh it later.
                mallFragment = VoucherFragment.newInstance(true, 0, position);
                VoucherFragment usedFragment = VoucherFragment.newInstance(true, 1, position+1);
                VoucherFragment scrapFragment = VoucherFragment.newInstance(true, 2, position+2);
                mallFragment.setTabLayout(tabLayout);
                usedFragment.setTabLayout(tabLayout);
                scrapFragment.setTabLayout(tabLayout);
                adapter.addFragment(mallFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_usable), 0));
                adapter.addFragment(usedFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_used), 0));
                adapter.addFragment(scrapFragment, String.format(getResources().getString(AccountResource.string.acc_fragment_my_voucher_tab_title_scrap), 0));
            }
        }
        viewPager.setAdapter(adapter);
        // The tab titles are taken from the adapter, so they match the order in which fragments
        // were added.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 22) {
                // Only the first page of each group is refreshed; the used and scrapped pages keep
                // their current data.
                if (usableFragment != null) usableFragment.refresh();
                if (mallFragment != null) mallFragment.refresh();
            } else if (requestCode == 23) {
                ToastUtils2.log("requestCode == REQ_SCANNER");
                // A null result intent ends handling silently.
                if (data != null) {
                    String exchangeCode = data.getStringExtra("intent_key_result");
                    ToastUtils2.log("exchangeCode-->" + exchangeCode);
                    // 获取到优惠券code
                    if (!TextUtils.isEmpty(exchangeCode) && exchangeCode.contains("voucher=")) {
                        // 增加优惠券
                        exchangeVoucher(exchangeCode.substring(exchangeCode.indexOf("voucher=") + 8));
                    } else {
                        // Shown when the result is empty or has no "voucher=" marker.
                        ToastUtils2.show(this, getString(CommonResources.string.dialog_scan_fail));
                    }
                }
            }
        }

    }

    private void exchangeVoucher(String voucherCode) {
        // The same condition that shows the scanner button; when it fails, the code is dropped
        // without any message.
        if (voucherType == 2 || getResources().getInteger(AccountResource.integer.business) < 1001) {
            // Surrounding whitespace is trimmed before sending.
            CommonApiManager.getInstance().exchangeVoucher(voucherCode.trim(),
                    new ApiCallbacks.ApiCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            ToastUtils2.show(MyVoucherActivity.this, AccountResource.string.acc_activity_voucher_exchange_success);
                            if (usableFragment != null) usableFragment.refresh();
                            if(mallFragment != null) mallFragment.refresh();
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // Reads the failure message as JSON and shows its "errorMessage"
                            // field; if the text is not JSON or the key is missing, the
                            // JSONException is caught and no toast appears.
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(e.getMessage());
                                String msg = jsonObject.getString("errorMessage");
                                ToastUtils2.show(MyVoucherActivity.this, msg);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class cleanup; tells the app and the stored preference that the
        // voucher page is no longer showing.
        CommonLibApp.getInstance().onVoucherPageDestroyed();
        ChatPreferences.setVoucherPageActive(this, false);
    }
}
