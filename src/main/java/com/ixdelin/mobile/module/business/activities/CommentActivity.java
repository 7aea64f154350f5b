/*
 * Lets the user review the products of one order, plus the rider when the order carries delivery
 * info with a shipper phone, and posts the reviews. onCreate builds the list from intent extras
 * and loads the order in the background. The confirm button collects the adapter's comments and
 * uploads any new local pictures. setEventListener and onImagesUploaded count each finished
 * upload, swap local paths for uploaded URLs, and then call submitComments. openImagePicker and
 * onActivityResult feed picked images back to the adapter row that asked for them, storing
 * thumbnails in a cache shared with the adapter.
 */
package com.ixdelin.mobile.module.business.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter2;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.DistInfo;
import com.ixdelin.mobile.module.business.models.MallCommentPost;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.BitmapUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.Item;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 订单评论页面
 */
public class CommentActivity extends BaseBusinessActivity {

    private ProgressBar progressBar;
    private ListView listView;
    private TextView confirmButton;
    private ArrayList<ProductData> productDataList;
    private String billNum;
    private boolean anonymous = false;
    private CommentAdapter2 adapter;
    private List<Comment> comments;
    /**
     * Maps a local picture path to the URL the server returned for it. Entries are kept across
     * taps of confirm, so a retry skips pictures that already uploaded.
     */
    private HashMap<String, String> uploadedImageUrls;
    /**
     * How many uploads of the current pendingImagePaths have finished, whether they succeeded,
     * were skipped or failed; the replace step runs once it equals the list size.
     */
    private int uploadedCount;
    /**
     * Local pictures still to upload in the current submission; rebuilt on each confirm tap.
     */
    private List<String> pendingImagePaths;
    private String orderId;

    private AppCompatRadioButton anonymousButton;
    /**
     * Null until loadOrder succeeds; submitComments refuses to post while it is null.
     */
    private Order order;
    private DistInfo distInfo;
    /**
     * ratingBar, commentEdit and commentCount are only set when the rider header is added, and
     * each use of them sits behind the same shipper-phone check.
     */
    private RatingBar ratingBar;
    private EditText commentEdit;
    private TextView commentCount;
    /**
     * Row whose picker is open; onActivityResult hands the picked images back to this row.
     */
    private int selectedPosition;
    private ArrayList<String> selectedImages;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Shared by all rows. It is replaced by each list the picker returns.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_comment);
        setupToolbarAndViews();
    }

    private void setupToolbarAndViews() {
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.activity_comment_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews() {
        uploadedImageUrls = new HashMap<>();
        pendingImagePaths = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(BusinessResource.ViewIds.comment_progress_bar);
        listView = (ListView) findViewById(BusinessResource.ViewIds.comment_list);
        confirmButton = (TextView) findViewById(BusinessResource.ViewIds.comment_confirm);
        anonymousButton = (AppCompatRadioButton) findViewById(BusinessResource.ViewIds.radio_button);
        // The order is fetched in the background while the rest of the screen is built; if the
        // load fails the screen shows the error and closes.
        orderId = getIntent().getStringExtra("intent_order_id_key");
        BusinessApiManager.getInstance().loadOrder(UserManager.getInstance().getToken(this), orderId, new ApiCallbacks.ApiCallback<Order>() {
            @Override
            public void onSuccess(Order order) {
                CommentActivity.this.order = order;
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(CommentActivity.this, e);
                finish();
            }
        });
        billNum = getIntent().getStringExtra("intent_order_bill_num");
        productDataList = (ArrayList<ProductData>) getIntent().getSerializableExtra("intent_product_data_key");
        distInfo = (DistInfo) getIntent().getSerializableExtra("intent_order_dist_info");

        // Worked example: with a 256 MB heap limit the thumbnail cache may hold 32 MB, because
        // sizeOf below measures each bitmap in bytes, the same unit as maxMemory.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();//获取最大的运行内存
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };

        adapter = new CommentAdapter2(CommentActivity.this, productDataList, billNum, bitmapCache);

        listView.setAdapter(adapter);
        // The rider header and the rider rating only appear when delivery info with a shipper
        // phone is present; this same check gates the rating check on confirm and the choice of
        // endpoint in submitComments.
        if (distInfo != null && !TextUtils.isEmpty(distInfo.getShipperPhone())) {
            View headComment = LayoutInflater.from(this).inflate(BusinessResource.LayoutIds.mbusiness_item_comment_head, null, false);
            TextView riderName = (TextView) headComment.findViewById(BusinessResource.ViewIds.item_deliver_name);
            riderName.setText(distInfo.getShipperName());
            ImageView riderIcon = (ImageView) headComment.findViewById(BusinessResource.ViewIds.item_deliver_icon);
            ImageLoader2.with(this)
                    .load(ImageUrlUtils.buildResizedUrl(this,distInfo.getShipperIcon(),96,96))
                    .circle()
                    .crossFade(true)
                    .placeholder(BusinessResource.ImageIds.ic_evaluation_horseman)
                    .error(BusinessResource.ImageIds.ic_evaluation_horseman)
                    .into(riderIcon);
            ratingBar = (RatingBar) headComment.findViewById(BusinessResource.ViewIds.item_comment_rate);
            commentEdit = (EditText) headComment.findViewById(BusinessResource.ViewIds.item_comment_edit);
            commentCount = (TextView) headComment.findViewById(BusinessResource.ViewIds.item_comment_edit_count);
            commentCount.setText("0/140");
            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ToastUtils2.log("position / s : " + selectedPosition + "  / " + s);
                    // The counter shows the current length over 140; for example 12 typed
                    // characters give "12/140".
                    commentCount.setText(s.toString().length() + "/140");
                }
            });
            listView.addHeaderView(headComment);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Clears focus from the row editor the adapter reports as focused whenever
                // scrolling starts or stops.
                if (adapter.getFocusedEditText() != null)
                    adapter.getFocusedEditText().clearFocus();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {

                // With the rider header shown, a rating of zero stars blocks submission before
                // anything is uploaded.
                if (distInfo != null && !TextUtils.isEmpty(distInfo.getShipperPhone()) && ratingBar.getRating() == 0) {
                    ToastUtils2.showMessage(CommentActivity.this, BusinessResource.StringIds.activity_comment_rider_failed);
                    return;
                }
                // A null result from the adapter is treated as an incomplete form and stops the
                // submission with a message.
                comments = adapter.getComments();

                if (comments == null) {
                    ToastUtils2.showMessage(CommentActivity.this, BusinessResource.StringIds.activity_comment_failed);
                    return;
                }
                // Disabled before any upload starts, so a second tap cannot start another
                // submission. The failure paths enable it again.
                confirmButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // Gathers every local picture across all comments; paths that are already uploaded
                // URLs are left out, so retrying after a partial failure only sends the missing
                // ones.
                pendingImagePaths.clear();
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getPics() != null) {
                        for (String pic : comments.get(i).getPics()) {
                            // A picture already replaced by its uploaded URL is not sent again.
                            if (!uploadedImageUrls.containsValue(pic)) {
                                pendingImagePaths.add(pic);
                            }
                        }
                    }
                }

                // With no pictures to send the comments are posted at once; otherwise posting
                // waits for the last upload callback.
                if (pendingImagePaths.size() > 0) {
                    uploadedCount = 0;
                    // 再上传图片文件，转bitmap对象
                    Observable
                            .fromIterable(pendingImagePaths)
                            .map(new Function<String, UploadImage>() {
                                @Override
                                public UploadImage apply(String imagePath) throws Exception {
                                    // Runs on the io thread: each picture is decoded at about half
                                    // the screen size and encoded as PNG, which is lossless, so
                                    // the quality value of 100 has no effect. An exception while
                                    // decoding or encoding ends the stream in the error consumer
                                    // below.
                                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, DensityUtils.getScreenWidth(CommentActivity.this) / 2, DensityUtils.getScreenHeight(CommentActivity.this) / 2);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    UploadImage image = new UploadImage();
                                    image.path = imagePath;
                                    image.data = stream.toByteArray();
                                    return image;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<UploadImage>() {
                                @Override
                                public void accept(UploadImage uploadImage) throws Exception {
                                    // Delivered on the main thread one image at a time, so the
                                    // counter and the URL map are only touched from that thread.
                                    setEventListener(uploadImage);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // A failure here stops the remaining conversions and restores
                                    // the button and progress bar so the user can tap again.
                                    ToastUtils2.showMessage(CommentActivity.this, BusinessResource.StringIds.mbusiness_order_comment_upload_img_failed);
                                    confirmButton.setEnabled(true);
                                    confirmButton.setText(BusinessResource.StringIds.activity_comment_confirm);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                } else {
                    submitComments();
                }
            }
        });

        anonymousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a radio button only ever checks it, so the anonymous flag drives the
                // checked state both ways to make it act as a toggle.
                if (anonymous) {
                    anonymousButton.setChecked(false);
                    anonymous = false;
                } else {
                    anonymousButton.setChecked(true);
                    anonymous = true;
                }
            }
        });
    }

    /**
     * Comment i is paired with order item i by position, so the adapter's comment order must match
     * the order's item order. Returns without posting, the button enabled again, when the order
     * is not loaded yet or has fewer items than there are comments.
     */
    private void submitComments() {
        if (order == null || order.getItems().size() < comments.size()) {
            confirmButton.setEnabled(true);
            confirmButton.setText(BusinessResource.StringIds.activity_comment_confirm);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Marks each product comment anonymous or not and copies the item id and custom attribute
        // key of the matching order item; a missing key is sent as an empty string.
        for (int i = 0; i < comments.size(); i++) {
            comments.get(i).setAnonymous(anonymous);
            Item item = order.getItems().get(i);
            comments.get(i).setItemId(item.getId());
            comments.get(i).setCustomAttrKey(TextUtils.isEmpty(item.getCustomAttrKey()) ? "" : item.getCustomAttrKey());
        }
        if (distInfo != null && !TextUtils.isEmpty(distInfo.getShipperPhone())) {
            // The rider variant wraps the product comments together with the bill number and the
            // rider's score and text in one post.
            MallCommentPost postCommentsData = new MallCommentPost();
            postCommentsData.setProductComments(comments);

            // orderInfo
            MallCommentPost.OrderInfo orderInfo = postCommentsData.new OrderInfo();
            orderInfo.setBillNum(billNum);
            postCommentsData.setOrderInfor(orderInfo);

            // distUserComment
            MallCommentPost.DistUserComment distUserComment = postCommentsData.new DistUserComment();
            distUserComment.setAnonymous(true);
            distUserComment.setScore(ratingBar.getRating());
            distUserComment.setContent(commentEdit.getText().toString());
            postCommentsData.setDistUserComment(distUserComment);
            // comment
            BusinessApiManager.getInstance().postComment(postCommentsData, new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    ToastUtils2.showMessage(CommentActivity.this, BusinessResource.StringIds.activity_comment_success);
                    // 返回成功的结果
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(Throwable e) {
                    ToastUtils2.showError(CommentActivity.this, e);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(BusinessResource.StringIds.activity_comment_confirm);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Without a rider the product comments alone are posted.
            BusinessApiManager.getInstance().postComments(comments, new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    ToastUtils2.showMessage(CommentActivity.this, BusinessResource.StringIds.activity_comment_success);
                    // 返回成功的结果
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(Throwable e) {
                    ToastUtils2.showError(CommentActivity.this, e);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(BusinessResource.StringIds.activity_comment_confirm);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }


    }

    /**
     * Uploads one converted picture and always advances uploadedCount by one, whether the data is
     * empty, the path is already mapped, the upload fails or the reply cannot be parsed, so the
     * count reaches the pending size exactly once. For example with 3 pending pictures, the third
     * callback brings the count to 3 and triggers onImagesUploaded.
     */
    private void setEventListener(UploadImage uploadImage) {
        final String path = uploadImage.path;
        final byte[] data = uploadImage.data;
        if (data == null || data.length == 0 || uploadedImageUrls.containsKey(path)) {
            uploadedCount++;
            onImagesUploaded();
            return;
        }
        ToastUtils2.log("start uploadFile");
        // 转成功后，再上传
        CommonApiManager.getInstance().uploadIconBytes(data, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // The reply is read as JSON and its "url" field, normalised, becomes the
                    // mapping for this path; a parse error is printed and leaves the path
                    // unmapped, which onImagesUploaded then reports as a failed upload.
                    JSONObject jsonObject = new JSONObject(new String(body.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String newUrl = jsonObject.getString("url");
                    newUrl = ImageUrlUtils.normalizeUrl(newUrl);
                    uploadedImageUrls.put(path, newUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadedCount++;
                onImagesUploaded();
            }

            @Override
            public void onFail(Throwable ex) {
                // A failed upload leaves no mapping; the replace step detects it.
                uploadedCount++;
                onImagesUploaded();
            }
        });
    }

    private void onImagesUploaded() {
        // Runs after every upload callback but acts only when the last one has arrived.
        if (uploadedCount == pendingImagePaths.size()) {
            // 所有图片都已经上传
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.getPics() != null && comment.getPics().size() > 0) {
                    for (int j = 0; j < comment.getPics().size(); j++) {
                        if (uploadedImageUrls.containsKey(comment.getPics().get(j))) {
                            // Inserting the URL at j and removing the entry that moved to j + 1
                            // replaces the path in place, so the picture order and list size stay
                            // the same.
                            comment.getPics().add(j, uploadedImageUrls.get(comment.getPics().get(j)));
                            comment.getPics().remove(j + 1);
                        } else if (!uploadedImageUrls.containsValue(comment.getPics().get(j))) {
                            ToastUtils2.showMessage(this, BusinessResource.StringIds.mbusiness_order_comment_upload_img_failed);
                            confirmButton.setEnabled(true);
                            confirmButton.setText(BusinessResource.StringIds.activity_comment_confirm);
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
            }
            submitComments();
        }
    }

    @SuppressLint("CheckResult")
    public void openImagePicker(int position, ArrayList<String> selectedImages) {
        this.selectedPosition = position;
        this.selectedImages = selectedImages;

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // 打开多图选择
                            ImageSelector.create(CommentActivity.this)
                                    .showCamera(true) // show camera or not
                                    .count(9) // max select image size
                                    .multi() // multi mode
                                    .origin(CommentActivity.this.selectedImages) // original select data set
                                    .start(CommentActivity.this, 2);
                        } else {
                            // 跳转到系统权限页面
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // The picker returns the full selection for the row, so the shared list is
                // replaced rather than appended to.
                ArrayList<String> selectedImages = data.getStringArrayListExtra("select_result");
                selectedImagePaths.clear();
                if (selectedImages != null && !selectedImages.isEmpty()) {
                    selectedImagePaths.addAll(selectedImages);

                    for (String path : selectedImagePaths) {
                        // Thumbnails are decoded at 60dp and cached by path; a picture that fails
                        // to decode is simply not cached.
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, DensityUtils.dpToPx(this, 60), DensityUtils.dpToPx(this, 60));
                        if (bitmap != null) {
                            bitmapCache.put(path, bitmap);
                        }
                    }
                }
                // Also runs when the result list is null or empty, passing an empty list.
                adapter.updateImages(selectedPosition, selectedImagePaths);
            }
        }
    }

    /**
     * Carries a picture path and its encoded bytes from the io thread to the main-thread upload
     * step.
     */
    private static class UploadImage {
        String path;
        byte[] data;
    }
}
