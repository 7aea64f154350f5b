/*
 * Shows up to five guide images in a pager, then opens MainActivity when the user taps the skip
 * view or five seconds after the last page is reached. Images are found by resource name, so
 * missing ones are left out and the indicator count follows the list size. Opening the guide
 * stores the installed version code. The static isVersionGuideShown check compares that stored
 * code with the installed version, so callers can decide whether to route through the guide.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.ixdelin.mobile.appmaker.adapters.GuideAdapter;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    /**
     * Created in onCreate and used to post and cancel jumpRunnable.
     */
    private Handler handler;
    /**
     * Shared by the auto-jump timers; the isFinishing check stops a second MainActivity start if
     * the skip button already finished the activity.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isFinishing()){
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Swipe-back is off so the guide cannot be dismissed by gesture.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        handler = new Handler();

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final Indicator indicator = (Indicator) findViewById(R.id.indicator);
        View jumpView = findViewById(R.id.jump);
        final List<Integer> images = new ArrayList<>();
        // Looks up guide_image_0 to guide_image_4 and skips gaps, so if only 0 and 2 exist the
        // list has two entries and the pager shows two pages.
        for (int i = 0; i < 5; i ++) {// 最多有5个引导图片
            // getIdentifier returns 0 when no mipmap has that name.
            int resId = getResources().getIdentifier("guide_image_" + i, "mipmap", getPackageName());
            if (resId != 0) {
                images.add(resId);
            }
        }
        GuideAdapter adapter = new GuideAdapter(this, images);
        viewPager.setAdapter(adapter);
        indicator.setCount(images.size());
        indicator.setCurrentPosition(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPosition(position);
                // Reaching the last page arms the five-second jump and moving away cancels it;
                // with three images, selecting position 2 posts the jump.
                if (position == images.size() - 1) {
                    handler.postDelayed(jumpRunnable, 5000);
                } else {
                    handler.removeCallbacks(jumpRunnable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With a single image no swipe can select the last page, so the timer is started here
        // instead.
        if (images.size() == 1) {
            handler.postDelayed(jumpRunnable, 5000);
        }

        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes a pending timed jump so MainActivity is not started twice.
                handler.removeCallbacks(jumpRunnable);
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });

        // Stored as soon as the guide opens, so the guide counts as shown even if the user leaves
        // early.
        saveVersionCode();
    }

    /**
     * If the package lookup fails, nothing is stored.
     */
    private void saveVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            SharedPreferences sp = getSharedPreferences("guide_view_file", Context.MODE_PRIVATE);
            sp.edit().putInt("versionCode", packageInfo.versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * A fresh install has no stored code and reads 0, which differs from a positive version code,
     * so the guide is due. If the package lookup fails, true is returned and the guide is skipped.
     */
    public static boolean isVersionGuideShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences("guide_view_file", Context.MODE_PRIVATE);
        int lastVersionCode = sp.getInt("versionCode", 0);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return lastVersionCode == packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return true;
    }
}
