/*
 * Shows the signed-in user's membership card: name, avatar, level with its expiry date, a QR code
 * of a share link and a bar code of the phone number, plus a share action. onCreate keeps the
 * screen on, hides the action bar and calls initViewsAndLoadDomain. That method resolves the user
 * from the intent or from the stored user JSON, sends the user to login when neither gives one,
 * and fills in the views. loadDomain then builds shareUrl and calls showCodes, which starts one
 * background task per code. The shared bitmapLoaded flag lets whichever task finishes second hide
 * the progress bar, and the sharing flag blocks overlapping share requests.
 */
package com.ixdelin.mobile.module.account.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.User;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.statusbar.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.BarCodeUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.ThrottledClickListener;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Domain;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class VipActivity extends AccountBaseActivity {

    /**
     * Assigned once in initViewsAndLoadDomain. Later code reads it without a null check, which
     * holds because that method returns before loadDomain when no user is found.
     */
    private User user;

    private ImageView qrCodeView;
    private ImageView lineCodeView;
    private TextView telView;
    private ProgressBar progressBar;
    private View codeArea;
    private TextView noticeView;
    private QrCodeTask qrTask;
    private BarCodeTask barTask;
    /**
     * Stays null until the domain request answers. It is both the QR code content and the link
     * handed to the share sheet.
     */
    private String shareUrl;
    private ImageButton shareButton;
    /**
     * True while a loadShareCard request is pending, so repeated taps do not start a second
     * request.
     */
    private boolean sharing;
    private ImageView headerView;
    private TextView nameView,levelNameView,durationView,shareInfoView;
    private ImageView cardBgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_vip);
        // Keeps the display from dimming while a code is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().hide();
        }
        StatusBarUtils.setStatusBarStyle(this, true);
        initViewsAndLoadDomain();
    }

    private void initViewsAndLoadDomain() {
        setupToolbar();
        // The user passed in the intent wins; the stored user JSON is only parsed when no user was
        // passed.
        user = (User) getIntent().getSerializableExtra("intent_user_key");
        if (user == null) {
            user = User.jsonToUser(UserManager.getInstance().getUserJson(this));
        }
        if (user == null) {
            // Returning here skips every view lookup and loadDomain, so neither the codes nor the
            // share link are built.
            LoginNavigator.toLogin(this);
            return;
        }
        cardBgView = (ImageView) findViewById(AccountResource.Id.iv_vip_user_share_bg);
        telView = (TextView) findViewById(AccountResource.Id.vip_tel);
        telView.setText(getString(AccountResource.String.activity_vip_no) + user.getPhone());
        qrCodeView = (ImageView) findViewById(AccountResource.Id.vip_qr_code_view);
        lineCodeView = (ImageView) findViewById(AccountResource.Id.vip_line_code_view);
        // The bar code starts hidden, so the QR code is the first code shown.
        lineCodeView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(AccountResource.Id.vip_progress_bar);
        codeArea = findViewById(AccountResource.Id.vip_code_area);
        noticeView = (TextView) findViewById(AccountResource.Id.vip_notice);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps which code is visible. The notice text then names the other code,
                // so two taps return to the starting state.
                if (qrCodeView.getVisibility() == View.VISIBLE) {
                    noticeView.setText(AccountResource.String.account_vip_qr_code);
                    lineCodeView.setVisibility(View.VISIBLE);
                    qrCodeView.setVisibility(View.GONE);
                } else {
                    noticeView.setText(AccountResource.String.account_vip_bar_code);
                    lineCodeView.setVisibility(View.GONE);
                    qrCodeView.setVisibility(View.VISIBLE);
                }
            }
        });
        headerView = (ImageView) findViewById(AccountResource.Id.iv_vip_header);
        nameView = (TextView) findViewById(AccountResource.Id.tv_vip_user_name);
        levelNameView = (TextView) findViewById(AccountResource.Id.account_user_level_name);
        durationView = (TextView) findViewById(AccountResource.Id.tv_vip_user_level_duration_time);
        shareInfoView = (TextView) findViewById(AccountResource.Id.tv_vip_user_info_share);
        // A level id of 0 skips the level lookup. A failed lookup is ignored and leaves the
        // layout's own card background.
        if (user.getLevelId() != 0){
            CommonApiManager.getInstance().loadMemberLevelById(user.getLevelId(), new ApiCallback<MemberLevel>() {
                @Override
                public void onSuccess(MemberLevel result) {
                    // The custom background is loaded only when isFirstLaunch is true and the
                    // level has a non-empty background URL.
                    if (CommonLibApp.getInstance().isFirstLaunch() && result != null && !TextUtils.isEmpty(result.getMemberCodeBackground())){
                        ImageLoader2.with(VipActivity.this)
                                .load(ImageUrlUtils.buildImageUrl(VipActivity.this, result.getMemberCodeBackground(), -1, 0))
                                .animate(true)
                                .placeholder(AccountResource.Drawable.ic_member_code)
                                .error(AccountResource.Drawable.ic_member_code)
                                .into(cardBgView);
                    }
                }

                @Override
                public void onFail(Throwable e) {

                }
            });
        }
        nameView.setText(TextUtils.isEmpty(user.getNickname())?getString(AccountResource.String.fragment_account_user_no_name):user.getNickname());
        // The throttled listener limits rapid taps, and share() adds its own sharing guard on top.
        shareInfoView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                share();
            }
        });
        // With no level name, both the level name and the expiry line are hidden.
        if (TextUtils.isEmpty(user.getLevelName())){
            levelNameView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
        }else {
            levelNameView.setVisibility(View.VISIBLE);
            levelNameView.setText(user.getLevelName());
            levelNameView.setVisibility(View.VISIBLE);
            try {
                // Casting the setting straight to long throws when it is null or not a Long. The
                // catch below then hides only the level name view.
                long levelStartTime = (long) UserManager.getInstance().getSetting(this, "levelStartAt");
                Object object = UserManager.getInstance().getSetting(this, "levelExpireAt");
                long levelEndTime = 0;
                // The expiry is accepted as either Integer or Long; any other type leaves it at 0.
                if (object instanceof Integer) {
                    levelEndTime = (long)(int)object;
                }
                if (object instanceof Long) {
                    levelEndTime = (long) object;
                }
                // Both timestamps must be positive. Date treats the end value as milliseconds
                // since the epoch, and the leading space in the pattern separates the level name
                // from the date.
                if (levelStartTime > 0 && levelEndTime > 0) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(" yyyy-MM-dd");
                    String time = dateFormat.format(new Date(levelEndTime));
                    durationView.setText(user.getLevelName().concat(time).concat(getString(AccountResource.String.account_info_level_expire_time)));
                }else if (levelEndTime < 0){
                    durationView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                levelNameView.setVisibility(View.GONE);
            }
        }
        // Requests a 54 by 54 thumbnail, crops it to a circle and falls back to the default head
        // drawable.
        ImageLoader2.with(this)
                .load(ImageUrlUtils.buildThumbnailUrl(this, user.getIcon(), 54, 54))
                .error(AccountResource.Drawable.ic_timeline_head)
                .animate(true)
                .placeholder(AccountResource.Drawable.ic_timeline_head)
                .circle()
                .into(headerView);
        // Runs last because the domain callbacks read user and the views set up above.
        loadDomain();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        TextView textViewTitle = toolbar.findViewById(AccountResource.Id.title);
        setTextViewTitle(textViewTitle, getString(AccountResource.String.activity_vip));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton = (ImageButton) toolbar.findViewById(AccountResource.Id.share);
        // Stays hidden until showCodes runs, which happens only once shareUrl has been built.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        // Drops a tap while a request is pending; both callbacks clear the flag.
        if (sharing) {
            return;
        }

        sharing = true;
        AccountApi.getInstance().loadShareCard(new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                String title = null, desc = null, picUrl = null;
                try {
                    // result.string() reads the body once. getString throws on a missing key and
                    // is caught, so fields read before that key keep their values and later ones
                    // stay null. For example, if "icon" is missing, title is kept and both picUrl
                    // and desc are null.
                    JSONObject jsonObject = new JSONObject(result.string());
                    title = jsonObject.getString("title");
                    picUrl = jsonObject.getString("icon");
                    desc = jsonObject.getString("desc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or missing title falls back to the app name.
                title = TextUtils.isEmpty(title) ? getString(AccountResource.String.ixdelin_app_name) : title;
                String miniProgramPath = ShareHelper.getShareConfig(VipActivity.this, "share_my_card_index", null);
                ShareHelper.share(VipActivity.this, new ShareContent.Builder()
                        .title(title)
                        .miniProgramPath(miniProgramPath)
                        .desc(desc)
                        .picUrl(picUrl)
                        .shareUrl(shareUrl)
                        .build(), true);
                // Cleared only after the share has been handed to ShareHelper.
                sharing = false;
            }

            @Override
            public void onFail(Throwable e) {
                // A failed card request still shares, using the app name as the title, no
                // description or picture, and whatever shareUrl currently holds.
                sharing = false;
                ShareHelper.share(VipActivity.this, new ShareContent.Builder()
                        .title(getString(AccountResource.String.ixdelin_app_name))
                        .miniProgramPath(ShareHelper.getShareConfig(VipActivity.this, "share_my_card_index", null))
                        .desc(null)
                        .picUrl(null)
                        .shareUrl(shareUrl)
                        .build(), true);
            }
        });
    }

    private void showCodes() {
        if (codeArea.getVisibility() != View.VISIBLE) {
            codeArea.setVisibility(View.VISIBLE);
        }
        // The QR code encodes shareUrl and the bar code encodes the phone number. A new task is
        // created on each call because an AsyncTask can only be executed once.
        qrTask = new QrCodeTask(this);
        qrTask.execute(shareUrl);
        barTask = new BarCodeTask(this);
        barTask.execute(user.getPhone());
        // Revealed here so that sharing from the toolbar always has a built shareUrl.
        shareButton.setVisibility(View.VISIBLE);
    }

    private void loadDomain(){
        // The progress bar only shows while there is no share link yet; showCodes' tasks hide it
        // later.
        if (shareUrl == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        CommonApiManager.getInstance().loadDomain(new ApiCallback<Domain>() {
            @Override
            public void onSuccess(Domain domain) {
                // A non-empty cName is stored as the sharing domain, otherwise the stored domain
                // is reset. The base URL is then read back from ShareHelper in either case.
                if (domain != null && !TextUtils.isEmpty(domain.getcName())) {
                    ShareHelper.setDomain(VipActivity.this, domain.getcName());
                } else {
                    ShareHelper.resetDomain(VipActivity.this);
                }
                // Gives base URL + "/index?uid=" + the user id, so the link identifies the user.
                shareUrl = ShareHelper.getBaseUrl(VipActivity.this).concat("/index?uid=").concat(user.getId());
                showCodes();
            }

            @Override
            public void onFail(Throwable e) {
                // On failure, the link is built from whatever base URL ShareHelper already holds,
                // so the codes still appear.
                shareUrl = ShareHelper.getBaseUrl(VipActivity.this).concat("/index?uid=").concat(user.getId());
                showCodes();
            }
        });
    }

    /**
     * Renders a 120 by 120 QR code off the main thread. It holds the activity only through a
     * WeakReference, so a destroyed activity can be collected; onPostExecute then finds null and
     * returns.
     */
    private static class QrCodeTask extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<VipActivity> activityRef;

        public QrCodeTask(VipActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return CodeUtils.createImage(params[0], 120, 120, null);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so the shared bitmapLoaded flag is never
            // touched by both tasks at the same time.
            super.onPostExecute(bitmap);
            final VipActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.qrCodeView.setImageBitmap(bitmap);
            // The progress bar hides once both codes are shown
            if (activity.bitmapLoaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.bitmapLoaded = true;
            }
        }
    }

    /**
     * Renders the phone number as a 500 by 120 bar code off the main thread. It uses the same
     * weak-reference and completion handshake as QrCodeTask.
     */
    private static class BarCodeTask extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<VipActivity> activityRef;

        public BarCodeTask(VipActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap mBitmap = BarCodeUtils.createBarCode(params[0], 500, 120);
            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            final VipActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.lineCodeView.setImageBitmap(bitmap);
            // Shares the bitmapLoaded handshake with QrCodeTask, so only the later of the two
            // finishers hides the progress bar.
            if (activity.bitmapLoaded) {
                activity.progressBar.setVisibility(View.GONE);
            } else {
                activity.bitmapLoaded = true;
            }
        }
    }

    /**
     * Set by the first code task to finish and read by the second; it is never reset to false.
     */
    private boolean bitmapLoaded = false;
}
