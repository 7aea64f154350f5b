/*
 * Feed screen with swipeable tabs and a camera button for posting. A "following" tab is always
 * present, and a "nearby" tab is appended later, only when location is on and a server setting
 * allows it. The camera button runs a chain: login check, runtime permissions, a post-level check
 * against the same server setting, then a dialog offering to record video, take a photo, pick up
 * to nine images or pick one video. Each of the photo, image and video choices returns through
 * onActivityResult under its own request code (1, 2 or 3), which opens SendFeedNewActivity with
 * the chosen media.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.multi_image_selector.VideoSelector;
import com.ixdelin.mobile.module.common.utils.CameraUtils;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.TabTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.UiUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.NavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.fragments.FollowFeedFragment;
import com.ixdelin.mobile.module.feed.fragments.NearbyFeedFragment;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class FeedNewTabActivity extends BaseActivity {

    private ViewPager viewPager;
    private MagicIndicator indicator;
    private TabPagerAdapter pagerAdapter;
    /**
     * True while a post-permission settings request is in flight; set in checkPostPermission and
     * cleared by both callbacks.
     */
    private boolean isLoadingSetting;
    private ImageView cameraButton;
    private AlertDialog dialog;
    /**
     * Target of the most recent camera capture; it is filled when the photo is requested and read
     * back in onActivityResult under request code 1.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target so a photo taken while this activity was destroyed can still
        // be found when the result arrives.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photo_uri");
        }
        setContentView(R.layout.mfeed_fragment_feed);
        initActionBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every state save, even when null, so that onCreate can read it back under the
        // same key.
        outState.putParcelable("photo_uri", photoUri);
    }

    private void initActionBar() {
        setupToolbarAndButtons();
        viewPager = (ViewPager) findViewById(R.id.view_page);
        // A limit of 2 keeps both possible tabs alive when swiping between them, so they are not
        // rebuilt on every page change.
        viewPager.setOffscreenPageLimit(2);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The following tab is added first, so it is always index 0; the nearby tab, if added,
        // becomes index 1.
        pagerAdapter.addTab(new FollowFeedFragment(), getString(R.string.mfeed_main_page_tab_title_care));
        viewPager.setAdapter(pagerAdapter);
        // Must run after the adapter is set, because the navigator reads its tab count and titles
        // from pagerAdapter.
        initIndicator();

        // Runs last because its callback appends a tab to the adapter and refreshes the indicator
        // that were set up above.
        loadSettingAndNearbyTab();
    }

    private void loadSettingAndNearbyTab() {
        // With location services off, no request is made and the screen keeps its single tab.
        if (!LocationUtils.isLocationEnabled(this))
            return;

        FeedApi.getInstance().getSetting(new ApiCallbacks.ApiCallback<Setting>() {
            @Override
            public void onSuccess(Setting result) {
                onSettingLoaded(result);
            }

            public void onSettingLoaded(Setting setting) {
                // A null setting or a setting that does not support location leaves the tabs
                // unchanged.
                if (setting != null && setting.isSupportFeedLocation()) {
                    pagerAdapter.addTab(new NearbyFeedFragment(), getString(R.string.text_nearby));
                    // Both adapters must be told about the new tab. The pager would otherwise not
                    // show page 1, and the indicator would keep drawing only one title.
                    pagerAdapter.notifyDataSetChanged();
                    navigatorAdapter.notifyDataSetChanged();
                    // The caller can pass "intent_key_position" = 1 to open on the nearby tab.
                    // This is honoured only here, after that tab exists, because index 1 is out of
                    // range before it is added.
                    if (FeedNewTabActivity.this.getIntent().getIntExtra("intent_key_position", 0) == 1) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }

            // A failed request is ignored, so the screen stays on the following tab alone.
            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    /**
     * Initialised as a field, which runs before onCreate, so getCount must tolerate pagerAdapter
     * still being null.
     */
    private NavigatorAdapter navigatorAdapter = new NavigatorAdapter() {
        @Override
        public int getCount() {
            // Mirrors the pager's tab count so titles and pages stay one to one; it reads 0 until
            // the adapter exists.
            return pagerAdapter == null ? 0 : pagerAdapter.getCount();
        }

        @Override
        public TitleView getTitleView(Context context, final int index) {
            // Titles are built per index from the pager's page titles. Normal and selected colours
            // let the indicator highlight the current tab.
            SimpleTitleView titleView = new TabTitleView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setText(pagerAdapter.getPageTitle(index));
            titleView.setNormalColor(getResources().getColor(com.ixdelin.mobile.module.common.R.color.navigation_bar_tab_fc));
            titleView.setSelectedColor(getResources().getColor(com.ixdelin.mobile.module.common.R.color.navigation_bar_fc));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is captured per title, so tapping the second title always moves to
                    // page 1.
                    viewPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IndicatorView getIndicator(Context context) {

            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(2);
            // The underline is 3 dp high and 30 dp wide with 3 dp rounded ends. Accelerate and
            // decelerate interpolators shape its start and end as it slides between tabs.
            indicator.setLineHeight(UiUtil.dpToPx(context, 3));
            indicator.setLineWidth(UiUtil.dpToPx(context, 30));
            indicator.setRoundRadius(UiUtil.dpToPx(context, 3));
            indicator.setStartInterpolator(new AccelerateInterpolator());
            indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            indicator.setColors(getResources().getColor(com.ixdelin.mobile.module.common.R.color.navigation_bar_fc));
            return indicator;
        }
    };

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // A pivot of 0.65 sets where, across the navigator's width, the selected title is scrolled
        // to when the title row is scrollable.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(commonNavigator);
        // Binds indicator and pager so swipes move the underline and the selected title.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void setupToolbarAndButtons() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The indicator view is looked up here because initIndicator, called later from
        // initActionBar, needs it.
        indicator = (MagicIndicator) findViewById(R.id.tab_layout);
        cameraButton = (ImageView) findViewById(R.id.camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting starts with this chain; checkPermissionsAndCapture leads on to
                // checkPostPermission and then showSendDialog.
                checkPermissionsAndCapture();
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeedNewTabActivity.this, SearchActivity.class));
            }
        });
        TextView searchButton = (TextView) findViewById(R.id.search);
        // Tints the search field's left compound drawable with the hint colour and sets it back in
        // place.
        Drawable drawable = searchButton.getCompoundDrawables()[0];
        drawable.setColorFilter(searchButton.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchButton.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for all three request codes before any data is
        // read.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Camera photo: the image was written to the location in photoUri, so the returned
            // intent is not read. If the URI has no path, nothing is opened.
            case 1:
                if (photoUri != null && !TextUtils.isEmpty(photoUri.getPath())) {
                    String path = photoUri.getPath();
                    Intent intent = new Intent(FeedNewTabActivity.this, SendFeedNewActivity.class);
                    intent.putExtra("pic", path);
                    startActivity(intent);
                }
                break;
            // Image picker result: a list of up to nine paths under "select_result". An empty or
            // missing list opens nothing.
            case 2:
                ArrayList<String> pics = data.getStringArrayListExtra("select_result");
                if (pics != null && pics.size() > 0) {
                    Intent intent = new Intent(FeedNewTabActivity.this, SendFeedNewActivity.class);
                    intent.putExtra("pics", pics);
                    startActivity(intent);
                }
                break;
            // Video picker result: only the first path is used, matching the picker's count of 1.
            case 3:
                ArrayList<String> path = data.getStringArrayListExtra("select_result");
                if (path == null || path.size() <= 0)
                    break;
                String videoPath = path.get(0);
                File videoFile = new File(videoPath);
                // A path whose file no longer exists is skipped without a message.
                if (videoFile.exists()) {
                    long metaFileBytes = videoFile.length();
                    // 100 MB limit
                    if (metaFileBytes > 104857600L) {
                        ToastUtils2.show(this, getResources().getString(R.string.mfeed_activity_choose_video_too_large));
                    } else {
                        Intent intent = new Intent(FeedNewTabActivity.this, SendFeedNewActivity.class);
                        intent.putExtra("video", videoPath);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void checkPermissionsAndCapture() {
        // Logged-out users are sent to login and no permissions are requested.
        if (UserManager.getInstance().isNotLoggedIn(this)) {
            LoginNavigator.startLogin(this);
        } else {
            RxPermissions rxPermissions = new RxPermissions(this);
            // request combines all four permissions into one result that is true only when every
            // one is granted. A refusal opens this app's system settings page so the user can
            // grant them by hand.
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        checkPostPermission();
                    } else {
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void startVideoRecord() {
        startActivity(new Intent(this, VideoRecordActivity.class));
    }

    private void showSendDialog() {
        // Each option starts its flow and then dismisses the dialog through the dialog field,
        // which is assigned at the end of this method before any tap can occur.
        View v = LayoutInflater.from(this).inflate(R.layout.mfeed_dialog_send_feed, null, false);
        v.findViewById(R.id.dialog_take_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVideoRecord();
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned URI is kept so that request code 1 can find the photo; it is also
                // saved across recreation.
                photoUri = CameraUtils.takePhoto(FeedNewTabActivity.this, 1);
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_choose_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Multi-select with up to nine images, no in-picker camera and no preselected
                // paths; the result comes back as request code 2.
                ImageSelector.create(FeedNewTabActivity.this)
                        .showCamera(false)
                        .multi()
                        .count(9)
                        .origin((ArrayList<String>) null)
                        .start(FeedNewTabActivity.this, 2);
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.dialog_choose_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single video with no in-picker camera; the result comes back as request code 3.
                VideoSelector.create(FeedNewTabActivity.this)
                        .showCamera(false)
                        .count(1)
                        .origin((ArrayList<String>) null)
                        .start(FeedNewTabActivity.this, 3);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(this).setView(v).create();
        dialog.show();
    }

    private void checkPostPermission() {
        // Repeated taps while a request is pending are ignored, so only one dialog can result.
        if (isLoadingSetting)
            return;

        isLoadingSetting = true;
        FeedApi.getInstance().getSetting(new ApiCallbacks.ApiCallback<Setting>() {
            @Override
            public void onSuccess(Setting result) {
                onPostSettingLoaded(result);
            }

            public void onPostSettingLoaded(Setting setting) {
                // Restricted users get the level dialog instead of the send options.
                if (isPostLevelRestricted(setting)) {
                    showLevelLimitDialog();
                } else {
                    showSendDialog();
                }
                // The flag is cleared only after a dialog is shown, so a new tap cannot start a
                // second request before then.
                isLoadingSetting = false;
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the flag is cleared first so the user can retry, then the error is
                // shown.
                isLoadingSetting = false;
                ToastUtils2.show(FeedNewTabActivity.this, error);
            }
        });
    }

    private boolean isPostLevelRestricted(Setting setting) {
        // No restriction unless the setting exists and its restriction switch is on.
        if (setting == null || !setting.isNotAllowedPostLevelSwitch()) {
            return false;
        }
        // The user's level id defaults to 0 when the stored value is missing or not an Integer.
        Object object = UserManager.getInstance().getValue(this, "level", "id");
        int currentLevel = 0;
        if (object instanceof Integer) {
            currentLevel = (int) object;
        }

        // The restricted levels are a comma-separated list compared as exact strings. For example,
        // "2,5" with level 5 yields true, and with level 3 yields false.
        if (!TextUtils.isEmpty(setting.getNotAllowedPostLevel())) {
            String[] notAllowLevels = setting.getNotAllowedPostLevel().split(",");
            if (notAllowLevels != null && notAllowLevels.length > 0) {
                for (String notAllowLevel : notAllowLevels) {
                    if (TextUtils.equals(notAllowLevel, String.valueOf(currentLevel))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showLevelLimitDialog() {
        // A resource flag of 1 offers an upgrade button; any other value shows only an
        // informational message.
        if (getResources().getInteger(R.integer.member_level_buy_available) == 1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mcommon_level_limit_dialog_title)
                    .setMessage(R.string.mfeed_dialog_content_buy_level_post)
                    .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent();
                                // Opens the level-purchase screen through a URI built from the
                                // app_id string and a custom action.
                                intent.setData(Uri.parse(getString(R.string.app_id) + "://module.account.levelbuy"));
                                intent.setAction("ixdelin.action.goto");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.mcommon_level_limit_dialog_title)
                    .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null)
                    .show();
        }
    }

    /**
     * Two parallel lists share one index, so index i gives both the fragment and its title. Tabs
     * can only be appended, and callers must notify the adapter afterwards.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private ArrayList<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
