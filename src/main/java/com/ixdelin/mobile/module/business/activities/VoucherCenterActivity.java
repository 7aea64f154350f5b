/*
 * Voucher list screen with two tabs. Each tab is a VoucherListFragment (types 1 and 2) in the same
 * container, switched by show and hide through a RadioGroup. If a login is needed, it opens the
 * login screen and waits to build the tabs until a sticky Logined event arrives over EventBus. It
 * subscribes in onCreate and unsubscribes in onDestroy. The saved bundle is kept so that building
 * the tabs later, or after recreation, reuses fragments found by tag instead of adding them again.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.voucher.VoucherListFragment;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 优惠券列表
 */
public class VoucherCenterActivity extends BaseBusinessActivity implements View.OnClickListener {

    private ImageView backButton;
    private VoucherListFragment shareFragment;
    private VoucherListFragment specialChooseFragment;
    private RadioGroup radioGroup;
    /**
     * 1 means the first fragment is visible, 2 the second. It is used to skip transactions when
     * the checked tab has not changed.
     */
    private int selectedTab;
    /**
     * Kept so setupTabs can still see the original bundle when it runs later from the login event.
     */
    Bundle savedState;
    /**
     * True from the jump to login until the first Logined event is handled. That makes tab setup
     * run only once.
     */
    private boolean loginPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_voucher_center_new);
        // The subscription is sticky, so registering delivers any existing Logined event at once.
        // That happens before loginPending is set, so such an event does not build the tabs here.
        EventBus.getDefault().register(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        savedState = savedInstanceState;

        //需要登陆
        if (UserManager.getInstance().needLogin(this)) {
            loginPending = true;
            LoginNavigator.goToLogin(this);
        } else {
            setupTabs(savedInstanceState);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void setupTabs(Bundle savedInstanceState) {
        radioGroup = (RadioGroup) findViewById(R.id.group_group);
        radioGroup.setOnClickListener(this);

        //设置初始页面
        selectedTab = 1;

        // After recreation the fragment manager has already restored both fragments under their
        // tags. They are fetched and reset to the first tab instead of being added a second time.
        if (savedInstanceState != null) {
            specialChooseFragment = (VoucherListFragment) getSupportFragmentManager().findFragmentByTag("mSpecialChooseFragment");
            shareFragment = (VoucherListFragment) getSupportFragmentManager().findFragmentByTag("mShareFragment");

            getSupportFragmentManager()
                    .beginTransaction()
                    .show(specialChooseFragment)
                    .hide(shareFragment)
                    .commit();
        } else {
            specialChooseFragment = VoucherListFragment.newInstance(1);
            shareFragment = VoucherListFragment.newInstance(2);

            // Both fragments are added at once and switched only by show and hide, so each keeps
            // its view and state when the tab changes.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, specialChooseFragment, "mSpecialChooseFragment")
                    .add(R.id.container, shareFragment, "mShareFragment")
                    .hide(shareFragment)
                    .commit();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A transaction is committed only when the tab actually changes. selectedTab is
                // updated in every case.
                if (checkedId == R.id.radio_specail_choose) {
                    if (selectedTab != 1) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(specialChooseFragment)
                                .hide(shareFragment)
                                .commit();
                    }
                    selectedTab = 1;
                } else if (checkedId == R.id.radio_share) {
                    if (selectedTab != 2) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(shareFragment)
                                .hide(specialChooseFragment)
                                .commit();
                    }
                    selectedTab = 2;
                }
            }
        });
    }

    /**
     * Delivered on the main thread because it builds views and fragment transactions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        try {
            // Reads the stored sticky event instead of the parameter, and acts only if a login was
            // pending. Clearing loginPending first keeps repeat events from adding the fragments
            // again.
            AMEvent.Logined logined = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
            if (logined != null && loginPending) {
                loginPending = false;
                //初始化View
                setupTabs(savedState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering ends the sticky subscription so no later event reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
