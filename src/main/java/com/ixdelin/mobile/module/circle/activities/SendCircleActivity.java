/*
 * Composes and posts a circle entry made of text, up to nine picked images, or a shared item
 * passed in as a JSON string through the launching intent. onCreate reads the share extra, then
 * initialize builds the toolbar and views, closes the screen when no user id is stored, and asks
 * for location permission so the last known position can be attached. The send button validates
 * the content and shows the progress view, which also blocks a second send. A background thread
 * then reads every selected image into bytes, fills a ShuoShuo and passes it to the Hermes
 * manager. Picked images come back through onActivityResult with request code 2 and are decoded
 * into thumbnails in a cache shared with the grid adapter.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.maxleap.social.DataHandler;
import com.maxleap.social.HermsException;
import com.maxleap.social.MLHermes;
import com.maxleap.social.entity.ShuoShuo;
import com.maxleap.social.entity.UploadedFile;
import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.adapters.ImageGridAdapter;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.AppConfig;
import com.ixdelin.mobile.module.common.utils.BitmapUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendCircleActivity extends CircleBaseActivity {

    private EditText commentInput;
    private GridView imageGrid;
    /**
     * One list instance is shared with ImageGridAdapter and passed to the picker as the
     * preselection; onActivityResult refills it in place so the adapter sees the new contents.
     */
    private ArrayList<String> selectedImagePaths;
    /**
     * Thumbnails keyed by file path, with sizes counted in bytes against the budget set in
     * initViews.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private View progressView;
    /**
     * Stays null when permission is refused or no GPS or network provider is enabled; the post
     * then carries no coordinates.
     */
    private Location location;
    private String userId;
    private SwitchCompat friendCircleSwitch;
    /**
     * Raw JSON text from the intent; a non-empty value switches the layout to the share card and
     * is sent unchanged as the post's share field.
     */
    private String shareData;
    private View shareView;
    private JSONObject shareJson;
    private ImageView shareImage;
    private TextView shareTitleView;

    private ImageGridAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcircle_activity_send_circle);
        // Read before initialize because initViews chooses between the image grid and the share
        // card based on this value.
        shareData = getIntent().getStringExtra("intent_key_send_share_date");
        initialize();

    }

    private void initialize() {
        setupToolbar();
        initViews();
        // userId is loaded inside initViews; an empty id closes the screen before any permission
        // prompt appears.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        requestLocationPermission();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_send_circle_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasText = !TextUtils.isEmpty(commentInput.getText().toString().trim());//文字
                boolean hasImage = !selectedImagePaths.isEmpty();//图片
                boolean hasShare = !TextUtils.isEmpty(shareData);//分享

                // Without an image or share, text is required; with either one, text is optional
                // but still length-checked. The limit counts encoded bytes, not characters: 5,000
                // Chinese characters are 15,000 bytes in UTF-8 and are rejected.
                if (!hasImage && !hasShare) {
                    if (!hasText) { // 都不存在
                        ToastUtils2.showToast(SendCircleActivity.this, R.string.activity_send_circle_toast_no_content);
                        return;
                    } else {
                        if (commentInput.getText().toString().getBytes().length > 12000) {
                            ToastUtils2.showToast(SendCircleActivity.this, R.string.activity_send_circle_toast_txt_limit_over);
                            return;
                        }
                    }
                } else {
                    if (hasText) { // 文字和图片或者文字和分享都应该校验文字长度
                        if (commentInput.getText().toString().getBytes().length > 12000) {
                            ToastUtils2.showToast(SendCircleActivity.this, R.string.activity_send_circle_toast_txt_limit_over);
                            return;
                        }
                    }
                }

                // A visible progress view means a send is in flight, so repeated taps do not start
                // a second upload.
                if (progressView.getVisibility() == View.VISIBLE) {
                    return;
                }
                progressView.setVisibility(View.VISIBLE);

                // File reading and the network call run off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With no images the array is empty rather than null.
                        UploadedFile[] uploadedFiles = new UploadedFile[selectedImagePaths.size()];
                        for (int i = 0; i < selectedImagePaths.size(); i++) {
                            UploadedFile uploadedFile = new UploadedFile();
                            uploadedFile.setData(StreamUtils.readBytes(new File(selectedImagePaths.get(i))));
                            uploadedFiles[i] = uploadedFile;
                        }
                        ShuoShuo shuoShuo = new ShuoShuo();
                        shuoShuo.setUserId(userId);
                        shuoShuo.setUploadedFiles(uploadedFiles);
                        shuoShuo.setFriendCircle(friendCircleSwitch.isChecked());
                        shuoShuo.setContent(commentInput.getText().toString());
                        shuoShuo.setShare(shareData);
                        if (location != null) {
                            shuoShuo.setLatitude(location.getLatitude());
                            shuoShuo.setLongitude(location.getLongitude());
                        }
                        // Initializes the Hermes client on demand when no post manager exists yet.
                        if (MLHermes.getShuoShuoManager() == null) {
                            MLHermes.useServer(AppConfig.hermesServer);
                            MLHermes.initialize(SendCircleActivity.this, getString(R.string.app_id), getString(R.string.rest_api_key));
                        }
                        MLHermes.getShuoShuoManager().createOrUpdateShuoShuo(shuoShuo, new DataHandler() {
                            @Override
                            public void onSuccess(Object result) {
                                handleSuccess((String) result);
                            }

                            public void handleSuccess(String createdId) {
                                progressView.setVisibility(View.GONE);
                                // Returns a refresh flag so the launching screen can reload its
                                // list.
                                setResult(RESULT_OK, new Intent().putExtra("intent_key_need_fresh", true));
                                finish();
                            }

                            @Override
                            public void onError(HermsException e) {
                                ToastUtils2.showToast(SendCircleActivity.this, R.string.activity_send_circle_failed);
                                // Hiding the progress view re-enables the send button for a retry.
                                progressView.setVisibility(View.GONE);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private void initViews() {
        userId = UserManager.getInstance().getUserId(this);
        // The cache budget is one eighth of the maximum heap in bytes; a 256 MB heap gives about
        // 32 MB.
        final int memClass = (int) Runtime.getRuntime().maxMemory() / 8;
        bitmapCache = new LruCache<String, Bitmap>(memClass) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Counts the bitmap's pixel bytes: a 120×120 ARGB_8888 bitmap has 480 row bytes ×
                // 120 rows = 57,600.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        selectedImagePaths = new ArrayList<>();
        progressView = findViewById(R.id.progress);
        commentInput = (EditText) findViewById(R.id.send_circle_comment);
        imageGrid = (GridView) findViewById(R.id.activity_send_circle_grid);
        shareView = findViewById(R.id.activity_send_circle_share);
        shareImage = (ImageView) findViewById(R.id.activity_send_circle_share_img);
        shareTitleView = (TextView) findViewById(R.id.activity_send_circle_share_title);

        // The image adapter is created only in the no-share branch; a share hides the grid and
        // shows the card instead.
        if (TextUtils.isEmpty(shareData)) {
            imageGrid.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.GONE);
            imageAdapter = new ImageGridAdapter(this, selectedImagePaths, bitmapCache);
            imageGrid.setAdapter(imageAdapter);
        } else {
            try {
                shareJson = new JSONObject(shareData);
                imageGrid.setVisibility(View.GONE);
                shareView.setVisibility(View.VISIBLE);
                // Type 11 shows a fixed drawable; any other type loads the cover image resized to
                // 50×50 and center-cropped.
                if (shareJson.getInt("type") == 11) {
                    shareImage.setImageResource(R.drawable.ic_voucher_given);
                } else {
                    ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, shareJson.getString("cover"), 50, 50))
                            .centerCrop(true).placeholder(R.drawable.def_item).error(R.drawable.def_item).into(shareImage);
                }
                shareTitleView.setText(shareJson.getString("title"));
            } catch (Exception e) {
                ToastUtils2.log("send circle share json format error");
                shareView.setVisibility(View.GONE);
            }
        }

        friendCircleSwitch = (SwitchCompat) findViewById(R.id.send_to_ground_switch);
    }

    private void loadLastLocation() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        // GPS is preferred over network; if neither provider is enabled, location keeps its
        // previous value.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是网络定位
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        if (!TextUtils.isEmpty(locationProvider)) {
            try {
                // Reads only the cached last fix without requesting a new one, so the result can
                // be null.
                location = locationManager.getLastKnownLocation(locationProvider);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        PermissionUtils.checkLocationPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    loadLastLocation();
                } else {
                    // On refusal, opens this app's system settings page so the user can grant
                    // location.
                    Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void pickImages() {
        // The RxPermissions request emits a single true only when all three permissions are
        // granted.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // The picker allows up to nine images with a camera option, preselects
                            // the current list, and answers with request code 2.
                            ImageSelector.create(SendCircleActivity.this).showCamera(true).maxCount(9).multiMode().selectedPaths(selectedImagePaths).start(SendCircleActivity.this, 2);
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                ArrayList<String> imagePathList = intent.getStringArrayListExtra("select_result");
                // A null or empty result leaves the previous selection untouched.
                if (imagePathList != null && !imagePathList.isEmpty()) {
                    selectedImagePaths.clear();
                    selectedImagePaths.addAll(imagePathList);
                    for (String path : selectedImagePaths) {
                        // Thumbnails are decoded at 60dp square and cached by path, so the grid
                        // draws them without decoding the full files.
                        Bitmap scaledBmp = BitmapUtils.decodeSampledBitmap(path, DensityUtils.dpToPx(this, 60), DensityUtils.dpToPx(this, 60));
                        bitmapCache.put(path, scaledBmp);
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }


}
