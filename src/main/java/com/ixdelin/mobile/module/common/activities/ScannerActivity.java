/*
 * Reads a QR or bar code, either live through a camera CaptureFragment or from an image chosen
 * through the toolbar's album action, and routes the decoded text. Both paths end in handleResult.
 * With "intent_key_need_result" set, the raw text goes back to the caller. Otherwise URLs, voucher
 * and pre-paid card codes open their screens, and other text is handled by the "fromWhere" source
 * type; source 5 checks off a community order on the server. The scannedByCamera flag records
 * which path produced the text, so that failure paths restart the camera only after camera scans.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.functions.Consumer;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.fragments.ImagePickFragment;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.BitmapUtils;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("CheckResult")
public class ScannerActivity extends BaseActivity implements View.OnClickListener {

    private TextView scanHint;
    private RelativeLayout buttonLayout;
    private LinearLayout scanLayout;
    private ImageView scanIcon;
    private TextView scanLabel;
    private LinearLayout pickLayout;
    private ImageView pickIcon;
    private TextView pickLabel;
    private TextView titleView;
    private TextView albumView;
    private Context context;
    /**
     * Value of the "fromWhere" extra, 0 when absent; it picks the tab layout and how non-URL
     * results are handled.
     */
    private int sourceType;
    /**
     * When true, any non-empty result is returned to the caller and all other routing in
     * handleResult is skipped.
     */
    private boolean needResult;
    /**
     * Set true by the camera callback and false by the album callback before handleResult runs; it
     * decides whether failure paths recreate the camera fragment.
     */
    private boolean scannedByCamera;

    /**
     * 1 for the camera tab and 2 for the image pick tab; onClick compares against it so that
     * tapping the active tab does not rebuild its fragment.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResources.LayoutResources.mcommon_activity_scanner);
        needResult = getIntent().getBooleanExtra("intent_key_need_result", false);
        scanHint = (TextView) findViewById(CommonResources.IdResources.tv_scan_hint);
        buttonLayout = (RelativeLayout) findViewById(CommonResources.IdResources.rl_button);
        scanLayout = (LinearLayout) findViewById(CommonResources.IdResources.ll_scan);
        scanIcon = (ImageView) findViewById(CommonResources.IdResources.iv_scan);
        scanLabel = (TextView) findViewById(CommonResources.IdResources.tv_scan);
        pickLayout = (LinearLayout) findViewById(CommonResources.IdResources.ll_pick);
        pickIcon = (ImageView) findViewById(CommonResources.IdResources.iv_pick);
        pickLabel = (TextView) findViewById(CommonResources.IdResources.tv_pick);

        initScanMode();
    }

    private void initScanMode() {
        context = ScannerActivity.this;
        sourceType = getIntent().getIntExtra("fromWhere", 0);
        // Must come before switchMode, because switchMode writes to titleView and albumView, which
        // stay null until setupToolbar looks them up.
        setupToolbar();
        // source 5 (community order check-off) shows the scan / pick tabs
        if (sourceType == 5) {
            buttonLayout.setVisibility(View.VISIBLE);
            scanLayout.setOnClickListener(this);
            pickLayout.setOnClickListener(this);
            switchMode(1);
        } else {
            buttonLayout.setVisibility(View.GONE);
            switchMode(1);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == CommonResources.IdResources.ll_scan) {
            if (mode != 1) {
                switchMode(1);
            }
        } else if (id == CommonResources.IdResources.ll_pick) {
            if (mode != 2) {
                switchMode(2);
            }
        }
    }

    /**
     * Shows camera mode (1) or pick mode (any other value). It retitles the toolbar, swaps the
     * highlight colours between the two tabs and replaces the fragment in fl_my_container.
     */
    private void switchMode(int mode) {
        if (mode == 1) {
            this.mode = mode;
            titleView.setText(CommonResources.StringRes.activity_scanner_title);
            albumView.setText(CommonResources.StringRes.activity_scanner_album);
            // The tabs are only visible for source 5, so other sources skip the recolouring and
            // the hint.
            if (sourceType == 5) {
                scanIcon.setColorFilter(getResources().getColor(CommonResources.ColorResources.light_blue)
                        , PorterDuff.Mode.SRC_ATOP);
                scanLabel.setTextColor(getResources().getColor(CommonResources.ColorResources.light_blue));
                pickIcon.setColorFilter(getResources().getColor(CommonResources.ColorResources.white)
                        , PorterDuff.Mode.SRC_ATOP);
                pickLabel.setTextColor(getResources().getColor(CommonResources.ColorResources.white));
                scanHint.setVisibility(View.VISIBLE);
            }

            // The CaptureFragment is added only after camera permission is granted. On refusal a
            // toast is shown and the activity closes, since camera mode has nothing else to show.
            PermissionUtils.request(this, PermissionUtils.PERMISSION_CAMERA, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        CaptureFragment captureFragment = new CaptureFragment();
                        captureFragment.setAnalyzeCallback(analyzeCallback);
                        getSupportFragmentManager().beginTransaction()
                                .replace(CommonResources.IdResources.fl_my_container, captureFragment)
                                .commit();
                    } else {
                        ToastUtils2.showToast(ScannerActivity.this, "需要相机权限");
                        finish();
                    }
                }
            });

        } else {
            this.mode = mode;
            // Pick mode blanks the toolbar title and album action; switching back to camera mode
            // restores them.
            titleView.setText("");
            albumView.setText("");
            pickIcon.setColorFilter(getResources().getColor(CommonResources.ColorResources.light_blue)
                    , PorterDuff.Mode.SRC_ATOP);
            pickLabel.setTextColor(getResources().getColor(CommonResources.ColorResources.light_blue));
            scanIcon.setColorFilter(getResources().getColor(CommonResources.ColorResources.white)
                    , PorterDuff.Mode.SRC_ATOP);
            scanLabel.setTextColor(getResources().getColor(CommonResources.ColorResources.white));
            scanHint.setVisibility(View.GONE);
            ImagePickFragment fragment = new ImagePickFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(CommonResources.IdResources.fl_my_container, fragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.IdResources.toolbar);
        titleView = (TextView) toolbar.findViewById(CommonResources.IdResources.title);
        albumView = (TextView) toolbar.findViewById(CommonResources.IdResources.txt);
        albumView.setTextSize(20);

        titleView.setText(CommonResources.StringRes.activity_scanner_title);
        albumView.setText(CommonResources.StringRes.activity_scanner_album);
        // After storage permission is granted, the album action opens the system content picker
        // for any image type, and the pick comes back through onActivityResult under request code
        // 101. A refused permission only shows a toast and keeps the scanner open.
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.request(ScannerActivity.this, PermissionUtils.PERMISSION_STORAGE, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, 101);
                        } else {
                            ToastUtils2.showToast(ScannerActivity.this, "需要存储权限");
                        }
                    }
                });

            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScannerActivity.this.finish();
            }
        });
    }

    /**
     * Shared by the first CaptureFragment and every one built by restartCapture, so every camera
     * scan goes through the same handling.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            scannedByCamera = true;
            handleResult(result);
        }

        @Override
        public void onAnalyzeFailed() {
            ToastUtils2.showToast(ScannerActivity.this, getString(CommonResources.StringRes.dialog_scan_fail));
            // A failed camera decode replaces the capture fragment so the user can try again
            // without leaving.
            restartCapture();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the album request is handled; a cancelled pick arrives with null data and is
        // ignored.
        if (requestCode == 101 && data != null) {
            Uri uri = data.getData();
            try {
                // The chosen image is decoded from its Uri and analysed once. Any exception from
                // decoding or analysis only shows the failure toast, and no camera restart follows
                // since this path has no live capture.
                CodeUtils.analyzeBitmap(BitmapUtils.decodeUri(ScannerActivity.this, uri), new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                        scannedByCamera = false;
                        handleResult(result);
                    }

                    @Override
                    public void onAnalyzeFailed() {

                        ToastUtils2.showToast(ScannerActivity.this, getString(CommonResources.StringRes.dialog_scan_fail));
                    }
                });
            } catch (Exception ignored) {
                ToastUtils2.showToast(ScannerActivity.this, getString(CommonResources.StringRes.dialog_scan_fail));
            }
        }
    }

    /**
     * Order matters: needResult wins over everything, and the prefixes are checked before the
     * source type. For example, "prePayCard=123" with needResult false opens the pre-paid card
     * screen with code "123", while the same text with needResult true is returned unchanged.
     */
    private void handleResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (needResult) {
                setResult(RESULT_OK, new Intent().putExtra("intent_key_result", result));
                finish();
            } else {
                // Text starting with "http" is opened as is, which covers "https" too.
                if (result.startsWith("http") || result.startsWith("/maxh5")) {
                    String url;
                    // relative H5 paths get the site prefix
                    if (result.startsWith("/maxh5")) {
                        url = "http://www.test.com".concat(result);
                    } else {
                        url = result;
                    }
                    ActionUtil.openUrl(this, url, null);
                    finish();
                } else if (result.startsWith("voucher=")) {
                    // The voucher screen receives the full text with its prefix, unlike the
                    // pre-paid card branch below, which strips it.
                    startActivity(IntentHelper.getVoucherIntent(context, result));
                    finish();
                } else if (result.startsWith("prePayCard=")) {
                    String code = result.substring("prePayCard=".length());
                    startActivity(IntentHelper.getPrePayCardIntent(context, code));
                    finish();
                } else {
                    try {
                        // Sources 1 to 4 finish after handing off, while source 5 stays open until
                        // the server answers. Other source types take no action here.
                        if (sourceType == 1 || sourceType == 2) {
                            startActivity(IntentHelper.getCodeResultIntent(context, result));
                            finish();
                        } else if (sourceType == 3) {
                            startActivity(IntentHelper.getCodeDetailIntent(context, result));
                            finish();
                        } else if (sourceType == 4) {
                            setResult(RESULT_OK, new Intent().putExtra("data", result));
                            finish();
                        } else if (sourceType == 5) {
                            verifyCommunityOrder(result);
                        }
                    } catch (Exception e) {
                        ToastUtils2.showToast(ScannerActivity.this, getString(CommonResources.StringRes.dialog_scan_fail));
                        if (scannedByCamera) {
                            restartCapture();
                        }
                    }
                }
            }
        } else {
            ToastUtils2.showToast(ScannerActivity.this, getString(CommonResources.StringRes.dialog_scan_fail));
            if (scannedByCamera) {
                restartCapture();
            }
        }
    }

    /**
     * Sends the decoded text as the order id to the check-off API.
     */
    private void verifyCommunityOrder(String orderId) {
        CommonApiManager.getInstance().checkOffCommunityOrder(orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                onCommunityOrderVerified((ResponseBody) data);
            }

            public void onCommunityOrderVerified(ResponseBody body) {
                // Posted as sticky, so a subscriber that registers after this activity closes
                // still receives the verification event.
                EventBus.getDefault().postSticky(new AMEvent.CommunityOrderVerified());
                ToastUtils2.showSuccessToast(context, CommonResources.StringRes.community_toast_check_off_success);
                finish();
            }

            @Override
            public void onFail(Throwable reason) {
                // On failure the scanner stays open, and a camera scan restarts capture so another
                // code can be tried.
                ToastUtils2.showToast(context, reason);
                if (scannedByCamera) {
                    restartCapture();
                }
            }
        });
    }

    /**
     * Replaces the container with a new CaptureFragment wired to analyzeCallback; this is how
     * scanning resumes after a failed or rejected result.
     */
    private void restartCapture() {
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction()
                .replace(CommonResources.IdResources.fl_my_container, captureFragment)
                .commit();
    }
}
