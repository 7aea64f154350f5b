/*
 * Lets the user compose and publish a feed post with a title, text, one video and optional
 * product, shop and location links. onCreate binds the views and takes starting media from the
 * intent extras. It then fetches subjects and after that the feed setting, which decides which
 * optional areas are shown. Pressing send checks the inputs and walks mMediaPaths by uploadIndex:
 * each .mp4 may be transcoded down to 720 on its short side, then uploaded, then its first frame
 * is uploaded as a cover, and advanceUpload moves on to the next path. When the index passes the
 * end and every path has produced a VideoInfo, postFeed sends the FeedBean and closes the screen.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.SelectAddressActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.AdvManager;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.LocationAddress;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.multi_image_selector.MultiImageSelector;
import com.ixdelin.mobile.module.common.widget.LoadingDialog;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.SendFeedMediaAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.config.VideoConfig;
import com.ixdelin.mobile.module.feed.fragments.FeedListFragment;
import com.ixdelin.mobile.module.feed.models.FeedBean;
import com.ixdelin.mobile.module.feed.models.Setting;
import com.ixdelin.mobile.module.feed.models.Subject;
import com.ixdelin.mobile.module.reverse.activities.VideoReviewActivity;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Handles clicks for the send button, the product area and the location area through one onClick.
 * Upload progress lives in fields shared across the asynchronous callbacks, and submitFeed resets
 * them before each run.
 */
public class SendFeedNewActivity extends BaseActivity implements View.OnClickListener {

    private AlertDialog chooseDialog;
    private View locationArea;
    private EditText contentEdit;
    private TextView contentCountText;
    /**
     * The same list object is handed to SendFeedMediaAdapter in initViews, and each change made
     * here is followed by notifyDataSetChanged. postFeed reads the suffix of the first entry to
     * choose between videos and images.
     */
    private ArrayList<String> mMediaPaths = new ArrayList<>();//路径
    private RecyclerView mediaRecycler;
    private SendFeedMediaAdapter mediaAdapter;

    /**
     * Compared with mMediaPaths.size() when uploads finish, and cleared at every submit.
     */
    private List<FeedBean.ImageInfo> imageInfos = new ArrayList<>();

    private String selectedProductId;
    private String selectedMallId;
    /**
     * Sent as the post's commerceType. It starts at 1, becomes 2 when a product is picked through
     * the business module and 1 through the product module; the shop branch leaves it unchanged.
     */
    private int commerceType = 1;
    private View productArea;
    private EditText titleEdit;
    private TextView titleCountText;
    private View titleArea;
    private LocationAddress location;
    private TextView locationText;
    private View chooseLayout;
    private TextView productNameText;
    private TextView productLabel;
    private ImageView locationIcon;
    private Dialog progressDialog;
    private TextView progressText;
    /**
     * Feed setting from the server. It stays null if the request fails; productArea then stays
     * hidden and the location area keeps its layout visibility.
     */
    private Setting setting;

    private List<Subject> subjects = new ArrayList<>();

    /**
     * URL of the video just uploaded, paired with coverUrl when uploadCover builds a VideoInfo.
     */
    private String videoUrl;
    private String coverUrl;
    private ArrayList<FeedBean.VideoInfo> videoInfos = new ArrayList<>();
    /**
     * Index into mMediaPaths of the media being uploaded. It is advanced only by advanceUpload and
     * reset to 0 in submitFeed.
     */
    int uploadIndex = 0;

    /**
     * Source dimensions read in transcodeVideo and kept as fields so the background transcoding
     * step can scale them.
     */
    int videoWidth = 0;
    int videoHeight = 0;

    /**
     * Size of the extracted cover frame. It is written on the io thread in uploadCover and read on
     * the main thread when the VideoInfo is built.
     */
    private int coverWidth;
    private int coverHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_send_feed_new);
        // initViews must run first, because readExtrasAndLoadSubjects calls mediaAdapter, which is
        // created there.
        initViews();
        readExtrasAndLoadSubjects();
    }

    private void readExtrasAndLoadSubjects() {
        // Starts from an empty list. A non-empty "video" extra takes priority and puts the adapter
        // in video mode; otherwise a single "pic" and a "pics" list are both appended, in that
        // order. For example, pic "a.jpg" with pics ["b.jpg", "c.jpg"] gives three paths with
        // a.jpg first.
        mMediaPaths.clear();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String video = bundle.getString("video");
            if (!TextUtils.isEmpty(video)) {
                mMediaPaths.add(video);
                mediaAdapter.setVideo(true);
            } else {
                String pic = bundle.getString("pic");
                if (!TextUtils.isEmpty(pic)) {
                    mMediaPaths.add(pic);
                }
                ArrayList<String> pics = bundle.getStringArrayList("pics");
                if (pics != null && pics.size() > 0) {
                    mMediaPaths.addAll(pics);
                }
                mediaAdapter.setVideo(false);
            }
            mediaAdapter.notifyDataSetChanged();
        }
        // Subjects are requested whether or not extras were present, and loadSubjects then chains
        // loadSetting.
        loadSubjects();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow goes through onBackPressed so the discard confirmation applies here too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.findViewById(R.id.send).setOnClickListener(this);
        TextView titleText = (TextView) toolbar.findViewById(R.id.title);
        titleText.setText(String.format(getString(R.string.mfeed_activity_send_feed), getString(R.string.activity_main_tab_feed)));
        titleEdit = (EditText) findViewById(R.id.et_title);
        // Shows the count as "length/25". titleCountText is assigned further down in this method,
        // which works because the watcher runs only after the user edits the field.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                titleCountText.setText(s.length() + "/25");
            }
        });
        titleArea = findViewById(R.id.et_title_area);
        contentEdit = (EditText) findViewById(R.id.et_content);
        // Shows the content count as "length/1000". It relies on contentCountText, which is
        // assigned a few lines below, before any edit can happen.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contentCountText.setText(s.length() + "/1000");
            }
        });
        contentCountText = (TextView) findViewById(R.id.tv_count);
        titleCountText = (TextView) findViewById(R.id.tv_title_count);
        chooseLayout = findViewById(R.id.ll_choose_layout);

        productArea = findViewById(R.id.rl_choose_product);
        // Hidden until applySetting decides from the feed setting and the module flags whether
        // product or shop linking is offered.
        productArea.setVisibility(View.GONE);

        locationArea = findViewById(R.id.rl_choose_location);
        productLabel = (TextView) findViewById(R.id.tv_choose_product);
        productNameText = (TextView) findViewById(R.id.tv_product);
        locationText = (TextView) findViewById(R.id.tv_choose_location);
        locationIcon = (ImageView) findViewById(R.id.iv_location);

        mediaRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        mediaAdapter = new SendFeedMediaAdapter(mMediaPaths);
        // Lays the media cells out in four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4,
                GridLayoutManager.VERTICAL, false);
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.setAdapter(mediaAdapter);

        mediaAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions inside the path list open a preview. In video mode the first path is
                // previewed whatever cell was tapped, and any position past the last path opens
                // the media chooser.
                if (position <= mMediaPaths.size() - 1) {
                    if (mediaAdapter.isVideo()) {
                        //预览
                        AdvManager.getInstance().setSkipNextShow(true);
                        Intent intent = new Intent(SendFeedNewActivity.this, VideoReviewActivity.class);
                        intent.putExtra("videoPath", mMediaPaths.get(0));
                        intent.putExtra("review", true);//预览
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SendFeedNewActivity.this, ImageSlideViewerActivity.class);
                        // Passes the whole list with the tapped position so the viewer can start
                        // at that picture.
                        intent.putStringArrayListExtra("pics", mMediaPaths);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                } else {
                    //照片视频选择
                    showMediaChooser();
                }
            }
        });
        productArea.setOnClickListener(this);
        locationArea.setOnClickListener(this);
    }

    /**
     * Builds the add-media dialog afresh on each call and keeps it in chooseDialog so the click
     * handlers can close it. Recording and picking a video are wired only while no media is
     * chosen; with media present both are hidden. The two picture entries are hidden in every
     * case.
     */
    private void showMediaChooser() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.mfeed_dialog_send_feed, null, false);
        if (mMediaPaths.size() == 0) {
            dialogView.findViewById(R.id.dialog_take_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording starts only when all four permissions are granted. On refusal
                    // nothing happens and the dialog stays open.
                    RxPermissions rxPermissions = new RxPermissions(SendFeedNewActivity.this);
                    rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.CAMERA
                            , Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        //跳转拍摄
                                        startActivity(new Intent(SendFeedNewActivity.this, VideoRecordActivity.class));
                                        chooseDialog.dismiss();
                                    }
                                }
                            });
                }
            });
        } else {
            dialogView.findViewById(R.id.dialog_take_video).setVisibility(View.GONE);
        }
        dialogView.findViewById(R.id.dialog_take_pic).setVisibility(View.GONE);
        dialogView.findViewById(R.id.dialog_choose_pic).setVisibility(View.GONE);
        if (mMediaPaths.size() == 0) {
            dialogView.findViewById(R.id.dialog_choose_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker for a single item, without the camera and without a
                    // preselection. The result arrives in onActivityResult under request code 3.
                    MultiImageSelector.create(SendFeedNewActivity.this)
                            .showCamera(false).count(1).origin((ArrayList<String>) null).start(SendFeedNewActivity.this, 3);
                    chooseDialog.dismiss();
                }
            });
        } else {
            dialogView.findViewById(R.id.dialog_choose_video).setVisibility(View.GONE);
        }

        chooseDialog = new AlertDialog.Builder(SendFeedNewActivity.this).setView(dialogView).create();
        chooseDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Appends rather than replacing, unlike readExtrasAndLoadSubjects, and switches the
        // adapter to video mode. A missing or empty "video" extra changes nothing.
        if (intent != null && intent.getExtras() != null) {
            String video = intent.getExtras().getString("video");
            if (!TextUtils.isEmpty(video)) {
                mMediaPaths.add(video);
                mediaAdapter.setVideo(true);
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code, so earlier choices such as the
        // location stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                // The picker's chosen paths come under "select_result"; only the first is used,
                // and a path whose file does not exist is dropped silently.
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    String videoPath = mSelectPath.get(0);
                    File file = new File(videoPath);
                    if (file.exists()) {
                        // The limit is 100 × 1024 × 1024 = 104,857,600 bytes. A file of exactly
                        // that size is accepted; one byte more shows the too-large toast.
                        if (file.length() > 100 * 1024 * 1024) {
                            ToastUtils2.showToast(this, getResources().getString(R.string.mfeed_activity_choose_video_too_large));
                        } else {
                            mMediaPaths.add(videoPath);
                            mediaAdapter.setVideo(true);
                            mediaAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 4:
                String id = data.getStringExtra("id");
                String title = data.getStringExtra("title");
                // The id is stored even when empty, but the label changes only for a non-empty id.
                selectedProductId = id;
                if (!TextUtils.isEmpty(selectedProductId)) {
                    productNameText.setText(title);
                }
                break;
            case 5:
                // A returned address tints the label and icon blue. A result without "address"
                // clears location and resets the text, colour and icon to their defaults.
                if (data != null && data.hasExtra("address")) {
                    location = (LocationAddress) data.getSerializableExtra("address");
                    locationText.setText(location.getCity() + "·" + location.getName());
                    locationText.setTextColor(getResources().getColor(R.color.color_address_blue));
                    // mutate() gives this view its own drawable state, so the colour filter does
                    // not spread to other users of the same resource.
                    Drawable locationDrawable = locationIcon.getDrawable().mutate();
                    locationDrawable.setColorFilter(getResources().getColor(R.color.color_address_blue), PorterDuff.Mode.SRC_ATOP);
                    locationIcon.setImageDrawable(locationDrawable);
                } else {
                    location = null;
                    locationText.setText(R.string.text_send_feed_location_by);
                    locationText.setTextColor(getResources().getColor(R.color.r_color_major));
                    locationIcon.setImageResource(R.mipmap.ic_orderdetail_map);
                }
                break;
            case 6:
                // The shop result fills selectedMallId. If a product id is also set, postFeed
                // sends the product and not the shop.
                String mallId = data.getStringExtra("mallId");
                String name = data.getStringExtra("title");
                selectedMallId = mallId;
                if (!TextUtils.isEmpty(selectedMallId)) {
                    productNameText.setText(name);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send) {
            submitFeed();

        } else if (id == R.id.rl_choose_product) {
            // The area becomes visible only in applySetting with a non-null setting, so setting is
            // loaded by the time this runs. The catch also absorbs a failure to start the implicit
            // "ixdelin.action.goto" intent when no activity handles the URI.
            try {
                if (isBusinessModuleEnabled()) {
                    // With the business module present, relate type 2 opens product search (code
                    // 4). Any other type opens shop selection (code 6), which applySetting shows
                    // only for type 3.
                    if (setting.getFeedRelateType() == 2) {
                        //商品
                        commerceType = 2;
                        Intent intent = new Intent();
                        intent.setAction("ixdelin.action.goto");
                        intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.business.search")));
                        intent.putExtra("choose_product", true);
                        startActivityForResult(intent, 4);
                    } else {
                        //店铺
                        Intent intent = new Intent();
                        intent.setAction("ixdelin.action.goto");
                        intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.bbc.feed.relate.shop")));
                        intent.putExtra("choose_product", true);
                        startActivityForResult(intent, 6);
                    }
                } else if (isProductModuleEnabled()) {
                    //选择商品
                    commerceType = 1;
                    Intent intent = new Intent();
                    intent.setAction("ixdelin.action.goto");
                    intent.putExtra("choose_product", true);
                    intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.product.search")));
                    startActivityForResult(intent, 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.rl_choose_location) {
            // The chosen address comes back under request code 5.
            Intent intent = new Intent(this, SelectAddressActivity.class);
            startActivityForResult(intent, 5);
        }
    }

    private boolean isBusinessModuleEnabled() {
        // Treats the business module as present when any of five resource integers is below 1001.
        // The values are read again on each call.
        return getResources().getInteger(R.integer.business) < 1001 ||
                getResources().getInteger(R.integer.bcategory) < 1001 ||
                getResources().getInteger(R.integer.bshop) < 1001 ||
                getResources().getInteger(R.integer.border) < 1001 ||
                getResources().getInteger(R.integer.bcart) < 1001;
    }

    /**
     * Same test over the five product-module resource integers.
     */
    private boolean isProductModuleEnabled() {
        return getResources().getInteger(R.integer.product) < 1001 ||
                getResources().getInteger(R.integer.order) < 1001 ||
                getResources().getInteger(R.integer.pcart) < 1001 ||
                getResources().getInteger(R.integer.pcategory) < 1001 ||
                getResources().getInteger(R.integer.shop) < 1001;
    }

    private void loadSubjects() {
        // Requests the subject list with arguments 0 and 1000 and order "-createdAt". Non-empty
        // results are appended, and success and failure both go on to loadSetting, so the setting
        // is requested only after subjects answer.
        FeedApi.getInstance().getSubjects(0, 1000, "-createdAt", new ApiCallbacks.ApiCallback<MaxResponse<Subject>>() {
            @Override
            public void onSuccess(MaxResponse<Subject> model) {
                if (model != null && model.getResults() != null && model.getResults().size() > 0) {
                    subjects.addAll(model.getResults());
                }
                loadSetting();
            }

            @Override
            public void onFail(Throwable error) {
                loadSetting();
            }
        });
    }

    private void loadSetting() {
        // The setting is stored on success. applySetting runs on failure too and then works with
        // whatever setting holds, null on the first load.
        FeedApi.getInstance().getSetting(new ApiCallbacks.ApiCallback<Setting>() {
            @Override
            public void onSuccess(Setting model) {
                setting = model;
                applySetting();
            }

            @Override
            public void onFail(Throwable error) {
                applySetting();
            }
        });
    }

    private void applySetting() {
        // Relate types 0 and 1 hide the area. Type 2 shows it labelled for products if either
        // module is present. Type 3 shows it labelled for shops only with the business module. Any
        // other value hides it.
        if (setting != null) {
            if (setting.isHideContentTitle()) {
                titleArea.setVisibility(View.GONE);
                findViewById(R.id.view_divider).setVisibility(View.GONE);
            }
            if (setting.getFeedRelateType() == 0
                    || setting.getFeedRelateType() == 1) {
                productArea.setVisibility(View.GONE);
            } else if (setting.getFeedRelateType() == 2) {
                if (isBusinessModuleEnabled() || isProductModuleEnabled()) {
                    productLabel.setText(getString(R.string.mfeed_choose_product));
                    productArea.setVisibility(View.VISIBLE);
                } else {
                    productArea.setVisibility(View.GONE);
                }
            } else if (setting.getFeedRelateType() == 3) {
                if (isBusinessModuleEnabled()) {
                    productLabel.setText(getString(R.string.text_choose_shop));
                    productArea.setVisibility(View.VISIBLE);
                } else {
                    productArea.setVisibility(View.GONE);
                }
            } else {
                productArea.setVisibility(View.GONE);
            }
            // Location needs both the setting's support and location services turned on for the
            // device.
            if (setting.isSupportFeedLocation() && LocationUtils.isLocationEnabled(this)) {
                locationArea.setVisibility(View.VISIBLE);
            } else {
                locationArea.setVisibility(View.GONE);
            }
        }
        // chooseLayout is only ever made visible here, once the product area is shown.
        if (productArea.getVisibility() == View.VISIBLE) {
            chooseLayout.setVisibility(View.VISIBLE);
        }
    }

    private void submitFeed() {
        // Checks run in order: the title only when its area is visible, then the content, then at
        // least one media path. The first failure shows its toast and stops.
        String title = titleEdit.getText().toString().trim();
        if (titleArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(title)) {
            ToastUtils2.showToast(this, R.string.mfeed_alter_should_input_title);
            return;
        } else {
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils2.showToast(this, R.string.mfeed_alter_should_input_content);
                return;
            } else if (mMediaPaths.isEmpty()) {
                ToastUtils2.showToast(this, R.string.mfeed_alter_should_image);
                return;
            }
        }
        // Resets progress and results so each submit restarts from the first path, and URLs from
        // an earlier attempt do not carry over.
        uploadIndex = 0;
        imageInfos.clear();
        videoInfos.clear();
        videoUrl = null;
        coverUrl = null;
        // A new progress dialog is built on each submit; uploadNextMedia and postFeed show and
        // dismiss it.
        progressDialog = new LoadingDialog(this, com.ixdelin.mobile.module.common.R.style.CustomizeDialog);
        progressDialog.setContentView(com.ixdelin.mobile.module.common.R.layout.mcommon_dialog_progress);
        progressText = (TextView) progressDialog.findViewById(com.ixdelin.mobile.module.common.R.id.tv);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        uploadNextMedia();
    }

    // Uploads the media at uploadIndex; only .mp4 videos are uploaded, other types stop with a message
    private void uploadNextMedia() {
        // Progress shows the 1-based step over the total, for example "1/1" for a single video.
        if (uploadIndex < mMediaPaths.size()) {
            progressText.setText(String.format(getString(R.string.text_uploading_step),
                    (uploadIndex + 1) + "/" + mMediaPaths.size()));
            String url = mMediaPaths.get(uploadIndex);
            ToastUtils2.log("url-->" + url);
            try {
                // endsWith is case-sensitive, so a path ending ".MP4" goes to the else branch and
                // gets the wrong-type message.
                if (url.endsWith(".mp4")) {
                    transcodeVideo(new File(url));
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (url.endsWith(".avi") || url.endsWith(".3gp") || url.endsWith(".mov") || url.endsWith(".rmvb")) {
                        ToastUtils2.showToast(this, getResources().getString(R.string.feed_remind_vedio_type_error));
                    } else {
                        ToastUtils2.showToast(this, getResources().getString(R.string.feed_upload_error_type));
                    }
                }
            } catch (Exception e) {
                // Any exception while starting the upload closes the dialog and ends the run with
                // the wrong-type toast; uploadIndex is left where it was.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils2.showToast(this, getResources().getString(R.string.feed_upload_error_type));
                ToastUtils2.log(e.getMessage());
            }
        } else {
            // Once past the last path, posting needs one result per path. For example, with one
            // video whose upload response lacked a "url", videoInfos has 0 entries against 1 path,
            // so the fail toast shows.
            progressDialog.dismiss();
            if (videoInfos.size() == mMediaPaths.size() || imageInfos.size() == mMediaPaths.size()) {
                postFeed();
            } else {
                ToastUtils2.showToast(this, R.string.mfeed_activity_upload_fail);
            }
        }
    }

    private void postFeed() {
        // Shows the same dialog again while the post request runs.
        progressDialog.show();
        String authorId = UserManager.getInstance().getUserId(this);
        FeedBean feedBean = new FeedBean();
        feedBean.setAuthorId(authorId);
        // A product id wins over a shop id when both are set.
        if (!TextUtils.isEmpty(selectedProductId)) {
            feedBean.setProductId(selectedProductId);
        } else if (!TextUtils.isEmpty(selectedMallId)) {
            feedBean.setMallId(selectedMallId);
        }
        feedBean.setCommerceType(commerceType);
        // The title is sent only when non-empty, which covers a hidden title area.
        String title = titleEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            feedBean.setTitle(title);
        }
        feedBean.setContent(contentEdit.getText().toString().trim());
        // The first path's suffix decides whether the uploaded videos or images go into the post.
        if (mMediaPaths.get(0).endsWith(".mp4")) {
            feedBean.setVideos(videoInfos);
        } else {
            feedBean.setImages(imageInfos);
        }
        if (location != null) {
            feedBean.setAddress(location.getCity() + "·" + location.getName());
            // The position is sent as a map with "longitude" and "latitude" keys, taken from getLo
            // and getLa.
            HashMap<String, Double> map = new HashMap<>();
            map.put("longitude", location.getLo());
            map.put("latitude", location.getLa());
            feedBean.setPosition(map);
        }

        FeedApi.getInstance().postFeed(feedBean, new ApiCallbacks.ApiCallback<Subject>() {
            @Override
            public void onSuccess(Subject model) {
                // An audit status of 1 gets the pending-review toast; any other status gets the
                // plain success toast.
                if (model.getAuditStatus() == 1)
                    ToastUtils2.showToast(SendFeedNewActivity.this, R.string.mfeed_activity_post_audit_status);
                else
                    ToastUtils2.showToast(SendFeedNewActivity.this, R.string.mfeed_activity_send_success);
                // Raises FeedListFragment's static needRefresh flag before the screen closes.
                FeedListFragment.needRefresh = true;
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the dialog closes and the screen stays. Pressing send again repeats
                // every upload from the start.
                ToastUtils2.showError(SendFeedNewActivity.this, error, getString(R.string.mfeed_activity_send_fail));
                progressDialog.dismiss();
            }
        });
    }

    //转码
    @SuppressLint("CheckResult")
    private void transcodeVideo(final File videoFile) {

        // Transcoding stays off unless the checks below turn it on.
        boolean isTranscode = false;
        double videoSize = StreamUtils.getFileSize(videoFile.getAbsolutePath(), 3);

        // Dimensions are read only when StreamUtils reports a size above 3.0. If the metadata
        // cannot be read, isTranscode stays false and the original file is uploaded.
        if (videoSize > 3.0) {
            try {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(videoFile.getPath());
                String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);  // 视频高度
                String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);  // 视频宽度
                String rotation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION); // 视频旋转方向
                media.release();

                videoWidth = Integer.valueOf(width);
                videoHeight = Integer.valueOf(height);
                // Transcodes when the short side is above 720. For example, 1080×1920 has a short
                // side of 1080 and is transcoded, while 720×1280 is uploaded as is.
                isTranscode = Math.min(videoWidth, videoHeight) > 720;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isTranscode) {
            // The transcoder is built and started on the io thread. The string returned is ignored
            // by the subscriber, and the upload continues from the save listener's callbacks.
            Observable.just(videoFile.getAbsolutePath())
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String path) throws Exception {
                            String targetPath = FileUtils.getVideoOutputFile(SendFeedNewActivity.this).getPath();
                            PLShortVideoTranscoder manager = new PLShortVideoTranscoder(SendFeedNewActivity.this, videoFile.getPath(), targetPath);

                            // Rounds the scale to two decimals. For example, 720/1080 = 0.666…
                            // formats to "0.67", giving 1080×0.67 → 723 by 1920×0.67 → 1286 after
                            // truncation.
                            float ratio = Float.parseFloat(String.
                                    format(Locale.US, "%.2f", 720f / Math.min(videoWidth, videoHeight)));

                            int targetWidth = (int) (videoWidth * ratio);
                            int targetHeight = (int) (videoHeight * ratio);

                            //720p分辨率
                            manager.setMaxFrameRate(30);
                            manager.transcode(targetWidth, targetHeight, VideoConfig.BITRATES[4]
                                    , false, new PLVideoSaveListener() {
                                        @Override
                                        public void onSaveVideoSuccess(String savedPath) {
                                            uploadVideo(new File(savedPath));
                                        }

                                        @Override
                                        public void onSaveVideoFailed(int i) {
                                            // If the transcode fails, the original file is
                                            // uploaded instead.
                                            uploadVideo(videoFile);
                                        }

                                        @Override
                                        public void onSaveVideoCanceled() {
                                        }

                                        @Override
                                        public void onProgressUpdate(float v) {
                                        }
                                    });

                            return "";
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String stringBuilder) throws Exception {
                        }
                    });

        } else {
            uploadVideo(videoFile);
        }
    }

    private void uploadVideo(File file) {
        // On success the response body is parsed as JSON and its "url" is kept in videoUrl.
        CommonApiManager.getInstance().uploadFile(file, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody model) {
                // If the body is not JSON with a "url", no VideoInfo is added and the upload moves
                // on without the cover.
                try {
                    JSONObject jsonObject = new JSONObject(new String(model.bytes()));
                    ToastUtils2.logDebug("uploadFile jsonObject : " + jsonObject);
                    videoUrl = jsonObject.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                    advanceUpload();
                    return;
                }
                // The cover upload starts only after videoUrl is set, because uploadCover pairs
                // the two in one VideoInfo.
                uploadCover(file);
            }

            @Override
            public void onFail(Throwable error) {
                // The toast adds the file path. Moving on leaves this path without a VideoInfo, so
                // the final count check in uploadNextMedia fails.
                ToastUtils2.showToast(SendFeedNewActivity.this, getResources().getString(R.string.fail_to_upload_video) + (file != null ? file.getAbsolutePath() : ""));
                advanceUpload();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void uploadCover(File file) {
        // Frame extraction and JPEG encoding run on the io thread; the cover upload is started
        // back on the main thread.
        Observable.just(file.getAbsolutePath())
                .map(new Function<String, byte[]>() {
                    @Override
                    public byte[] apply(String filePath) throws Exception {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        Bitmap bitmap;
                        try {
                            retriever.setDataSource(filePath);
                            // Takes the sync frame closest to 1 microsecond, which is the frame at
                            // or near the start of the video.
                            bitmap = retriever.getFrameAtTime(1l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        } finally {
                            retriever.release();
                        }
                        // Encodes as JPEG at quality 100 and records the frame size before
                        // recycle, since the bytes already hold the image.
                        if (bitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            coverHeight = bitmap.getHeight();
                            coverWidth = bitmap.getWidth();
                            bitmap.recycle();
                            return baos.toByteArray();
                        }
                        // With no frame an empty array is returned; the subscriber then skips the
                        // cover and advances without adding a VideoInfo.
                        return new byte[0];
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) throws Exception {
                        if (bytes != null && bytes.length > 0) {
                            CommonApiManager.getInstance().uploadBytes(bytes, new ApiCallbacks.ApiCallback<ResponseBody>() {
                                @Override
                                public void onSuccess(ResponseBody model) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(new String(model.bytes()));
                                        ToastUtils2.logDebug("uploadFile jsonObject : " + jsonObject);
                                        // If the cover response cannot be parsed, the VideoInfo is
                                        // still built, with coverUrl as submitFeed left it (null).
                                        coverUrl = jsonObject.getString("url");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    FeedBean.VideoInfo videoInfo = new FeedBean.VideoInfo();
                                    videoInfo.setUrl(ImageUrlUtils.formatUrl(videoUrl));
                                    videoInfo.setCover(ImageUrlUtils.formatUrl(coverUrl));
                                    videoInfo.setCoverWidth(coverWidth);
                                    videoInfo.setCoverHeight(coverHeight);
                                    // Each successful cover upload adds exactly one VideoInfo and
                                    // then moves to the next path.
                                    videoInfos.add(videoInfo);
                                    advanceUpload();
                                }

                                @Override
                                public void onFail(Throwable error) {
                                    // A failed cover upload adds no VideoInfo, so the final count
                                    // check fails.
                                    ToastUtils2.showError(SendFeedNewActivity.this, error);
                                    advanceUpload();
                                }
                            });
                        } else {
                            advanceUpload();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors thrown during frame extraction also advance the index, so the run
                        // still reaches its end check.
                        throwable.printStackTrace();
                        advanceUpload();
                    }
                });
    }

    private void advanceUpload() {
        // Moves to the next path; uploadNextMedia handles the end of the list.
        uploadIndex++;
        uploadNextMedia();
    }

    @Override
    public void onBackPressed() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Leaves at once only when there is no media, no title and no content. Otherwise a dialog
        // asks first: OK finishes the screen, and Cancel only closes the dialog.
        if (mMediaPaths.isEmpty() && title.length() <= 0 && content.length() <= 0) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mfeed_activity_send_cancel_alter)
                    .setMessage(R.string.mfeed_activity_send_cancel_msg)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        }
    }
}
