/*
 * Lets a user review a reserve order: it loads the order named in the launching intent, lists
 * comment rows through ReserveCommentAdapter, and adds a waiter rating header when the order
 * carries a server. On confirm, pictures not yet uploaded are decoded and PNG-compressed on an io
 * thread, then uploaded one at a time from the main thread. uploadCount counts finished attempts
 * against picPaths, and checkUploadsDone swaps local paths for returned URLs before submitComments
 * sends either a combined waiter-and-reserve comment or the product comments. pickImages and
 * onActivityResult feed picked photos back into the adapter row remembered in position, and put
 * thumbnails into the bitmapCache that showOrder creates and shares with the adapter.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.tbruyelle.rxpermissions2.RxPermissions;

import com.ixdelin.mobile.module.common.analytics.Analytics;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.BitmapUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;
import com.ixdelin.mobile.module.reverse.ReserveResources;
import com.ixdelin.mobile.module.reverse.adapter.ReserveCommentAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.WaiterAndReserveComment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CommentActivity extends ReserveBaseActivity {
    private ProgressBar progressBar;
    private ListView listView;
    private FrameLayout confirmArea;
    private TextView confirmButton;
    private ArrayList<ReserveOrder> orders;
    private String orderId;
    private String billNum;
    private ReserveCommentAdapter adapter;
    private CheckBox anonymousCheck;
    private List<Comment> comments;
    /**
     * Guards loadOrder against overlapping requests: it is set before the request and cleared in
     * both callbacks.
     */
    private boolean submitting;
    private CommonDialog progressDialog;
    private Context context;
    /**
     * Maps a local picture path to its uploaded URL and lives across confirm taps, so a picture
     * uploaded on an earlier try is not sent again after a failed submit.
     */
    private HashMap<String, String> uploadedUrls;
    /**
     * Paths still needing upload, rebuilt on every confirm tap; its size is the count that
     * uploadCount must reach before submitting.
     */
    private List<String> picPaths;
    /**
     * Counts finished upload attempts, whether they were skipped, succeeded or failed.
     */
    private int uploadCount;
    private Drawable checkedDrawable;

    /**
     * Set in showOrder; it decides whether the waiter header exists and which submit request is
     * sent.
     */
    private volatile boolean hasServer;
    //waiter views.
    private RatingBar ratingBar;
    private EditText commentEdit;
    private TextView countText;
    /**
     * Adapter row index stored by pickImages and read back in onActivityResult to route the picked
     * images.
     */
    private int position;
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * The row's current picks, handed to the image selector as its preselection.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Created in showOrder and shared with the adapter; thumbnails are keyed by file path.
     */
    private LruCache<String, Bitmap> bitmapCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ReserveResources.layout.mreserve_activity_comment);
        // Kept in a field so onDestroy can null it, which lets the dialog helpers and the order
        // callback tell that the activity is gone.
        this.context = this;
        init();
    }

    @Override
    protected void onDestroy() {
        // Nulled before super so callbacks that arrive later skip showOrder and leave the dialog
        // untouched.
        context = null;
        super.onDestroy();
    }

    /**
     * Builds the loading dialog on first use and reshows it later if hidden; when context is null
     * the short-circuit on context stops any access to a null dialog.
     */
    public void showProgress() {
        if (progressDialog == null && context != null) {
            progressDialog = new CommonDialog.LoadingDialogBuilder(context)
                    .setLayout(ReserveResources.layout.mcommon_dialog_progress_new)
                    .build();
            progressDialog.show();
        } else {
            if (context != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses only a showing dialog on a live activity.
     */
    public void hideProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void init() {
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ReserveResources.id.toolbar);
        toolbar.setTitle(ReserveResources.string.activity_comment_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource.
        checkedDrawable = context.getResources().getDrawable(ReserveResources.mipmap.ic_pay_selected);
        checkedDrawable.mutate();
        // SRC_ATOP paints the highlight color over the icon's opaque pixels only.
        checkedDrawable.setColorFilter(context.getResources().getColor(ReserveResources.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);

        uploadedUrls = new HashMap<>();
        picPaths = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(ReserveResources.id.comment_progress_bar);
        listView = (ListView) findViewById(ReserveResources.id.comment_list);
        confirmArea = (FrameLayout) findViewById(ReserveResources.id.comment_confirm_area);
        confirmButton = (TextView) findViewById(ReserveResources.id.comment_confirm);
        anonymousCheck = (CheckBox) findViewById(ReserveResources.id.anonymous);
        // Swaps the box drawable by hand between the tinted selected icon and the normal icon.
        anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setButtonDrawable(checkedDrawable);
                } else {
                    buttonView.setButtonDrawable(ReserveResources.mipmap.ic_pay_normal);
                }
            }
        });

        // Only the id of the passed order is used; the full detail is fetched again from the
        // server.
        ReserveOrder order = (ReserveOrder) getIntent().getSerializableExtra("intent_data_key");
        loadOrder(order.getId());
    }

    private void loadOrder(final String orderId) {
        // A second call while a load is running does nothing.
        if (submitting) {
            return;
        }
        submitting = true;
        showProgress();
        ReserveApiManager.getInstance().loadOrderDetail(orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleOrder((ReserveOrder) response);
            }

            public void handleOrder(final ReserveOrder order) {
                // After destroy the view setup is skipped, but the progress and the flag are still
                // reset.
                if (context != null) {
                    showOrder(order);
                }
                hideProgress();
                submitting = false;
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showError(CommentActivity.this, throwable);
                hideProgress();
                submitting = false;
                // Without an order there is nothing to review, so the screen closes after the
                // error toast.
                finish();
            }
        });
    }

    private void showOrder(final ReserveOrder order) {
        // The list holds exactly one order; the adapter and the analytics loop pair its index with
        // the matching index in the comments list.
        orders = new ArrayList<>();
        orders.add(order);
        orderId = order.getId();
        billNum = order.getBillNum();

        // Example: a 256 MB heap limit (268435456 bytes) gives a cache of 33554432 bytes, that is
        // 32 MB of decoded bitmaps.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            // Example: a 180x180 ARGB_8888 bitmap has 720 row bytes, so it counts 720 * 180 =
            // 129600 bytes against the limit.
            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // The cache size is measured in bytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        adapter = new ReserveCommentAdapter(this, orders, billNum, bitmapCache);

        listView.setAdapter(adapter);

        // Both a non-empty name and a positive id are required; a name of "" or an id of 0 means
        // no header and a product-only submit.
        if (order.getServerName() != null && !TextUtils.isEmpty(order.getServerName()) && order.getServerId() > 0) {
            hasServer = true;
        } else {
            hasServer = false;
        }

        // ratingBar, commentEdit and countText are assigned only here, so the code elsewhere reads
        // them only behind hasServer.
        if (hasServer) {

            //add waiter header.
            View waiterComment = LayoutInflater.from(this).inflate(ReserveResources.layout.mreserve_item_comment_head, null, false);

            TextView nameText = (TextView) waiterComment.findViewById(ReserveResources.id.item_deliver_name);
            if (order.getServerName() != null && !TextUtils.isEmpty(order.getServerName())) {
                nameText.setText(order.getServerName());
            }

            //配送员-头像
            ImageView icon = (ImageView) waiterComment.findViewById(ReserveResources.id.item_deliver_icon);
            if (order.getServerImage() != null) {
                // Requests a 96x96 cropped thumbnail without memory caching; the rider icon shows
                // while loading and on error.
                ImageLoader2.with(this).load(ImageUrlUtils.getThumbnailUrl(this, order.getServerImage(), 96, 96))
                        .crop().skipMemoryCache(true).placeholder(ReserveResources.mipmap.ic_evaluation_horseman).error(ReserveResources.mipmap.ic_evaluation_horseman).into(icon);
            }

            ratingBar = (RatingBar) waiterComment.findViewById(ReserveResources.id.item_comment_rate);
            commentEdit = (EditText) waiterComment.findViewById(ReserveResources.id.item_comment_edit);
            countText = (TextView) waiterComment.findViewById(ReserveResources.id.item_comment_edit_count);
            // The watcher only reports the length against 140; nothing in this code trims the text
            // to that limit.
            countText.setText("0/140");

            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ToastUtils2.log("position / s : " + position + "  / "  + s);
                    // Example: typing "great" shows "5/140".
                    countText.setText(s.toString().length() + "/140");
                }
            });
            listView.addHeaderView(waiterComment);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onClick(View view) {

                // A rating of 0 means the waiter was not rated, and that is required before
                // anything is sent.
                if (hasServer && ratingBar.getRating() == 0f) {
                    ToastUtils2.showToast(CommentActivity.this, getResources().getString(ReserveResources.string.activtiy_reserve_comment_waiter_comment_first));
                    return;
                }
                // A null list from the adapter is treated as a failure and stops the submit.
                comments = adapter.getComments();
                if (comments == null) {
                    ToastUtils2.showToast(CommentActivity.this, ReserveResources.string.activity_comment_failed);
                    return;
                }

                // Stays disabled with the spinner showing until submit fails, an upload check
                // fails or the screen finishes, which prevents double submits.
                confirmButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // A picture whose value is already an uploaded URL, replaced on an earlier try, is
                // skipped here, so only fresh local paths get uploaded.
                picPaths.clear();
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getPics() != null) {
                        for (String pic : comments.get(i).getPics()) {
                            if (!uploadedUrls.containsValue(pic)) {
                                picPaths.add(pic);
                            }
                        }
                    }
                    // The single anonymous box applies to every comment.
                    comments.get(i).setAnonymous(anonymousCheck.isChecked());
                }
                if (picPaths.size() > 0) {
                    // Reset so that this round's completions are compared with this round's
                    // picPaths size.
                    uploadCount = 0;
                    // Each path is decoded with bounds of half the screen, for example 540x960 on
                    // a 1080x1920 screen, and PNG ignores the quality value of 100. A failed
                    // decode yields empty bytes, which uploadItem counts as done without
                    // uploading.
                    Observable.fromIterable(picPaths).map(new Function<String, UploadItem>() {
                        @Override
                        public UploadItem apply(String path) throws Exception {
                            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, DensityUtils.getScreenWidth(CommentActivity.this) / 2, DensityUtils.getScreenHeight(CommentActivity.this) / 2);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            }
                            UploadItem uploadItem = new UploadItem();
                            uploadItem.path = path;
                            uploadItem.bytes = baos.toByteArray();
                            return uploadItem;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UploadItem>() {
                        @Override
                        public void accept(UploadItem uploadItem) throws Exception {
                            uploadItem(uploadItem);
                        }
                    });

                } else {
                    // With nothing to upload, the comments go out straight away.
                    submitComments();
                }
            }
        });
    }

    private void submitComments() {

        // With a waiter, one request carries the first comment, the waiter rating and the reserve
        // id; only comments.get(0) is used.
        if (hasServer) {
            WaiterAndReserveComment waiterAndReserveComment = new WaiterAndReserveComment();
            waiterAndReserveComment.setAnonymous(anonymousCheck.isChecked());
            waiterAndReserveComment.setBillNum(billNum);
            waiterAndReserveComment.setReserveId(comments.get(0).getReserveId());

            waiterAndReserveComment.setReserveComment(comments.get(0));

            WaiterAndReserveComment.ServerCommentBean serverCommentBean = new WaiterAndReserveComment.ServerCommentBean();
            // Carries the trimmed waiter text, the star score and the server id taken from the
            // loaded order.
            serverCommentBean.setContent(commentEdit.getText().toString().trim());
            serverCommentBean.setScore(ratingBar.getRating());
            serverCommentBean.setServerId(orders.get(0).getServerId());

            waiterAndReserveComment.setServerComment(serverCommentBean);

            ReserveApiManager.getInstance().submitWaiterComment(waiterAndReserveComment, new ApiCallbacks.ApiCallback() {

                @Override
                public void onSuccess(Object response) {
                    handleResponse((ResponseBody) response);
                }

                // finish only schedules destruction, so the analytics below still run: one
                // CommentOrder event, then one CommentProduct event per order paired by index with
                // the adapter's comments.
                public void handleResponse(ResponseBody responseBody) {
                    ToastUtils2.showToast(CommentActivity.this, ReserveResources.string.activity_comment_success);
                    setResult(RESULT_OK);
                    finish();

                    Map<String, Object> commentOrderMap = new HashMap<>();
                    commentOrderMap.put("orderId", orderId);
                    Analytics.trackEvent(CommentActivity.this, "CommentOrder", commentOrderMap);

                    for (int i = 0; i < orders.size(); i++) {
                        Map<String, Object> commentProductMap = new HashMap<>();
                        commentProductMap.put("orderId", orderId);
                        commentProductMap.put("productId", orders.get(i).getId());
                        commentProductMap.put("content", adapter.getComments().get(i).getContent());
                        commentProductMap.put("score", adapter.getComments().get(i).getScore());
                        Analytics.trackEvent(CommentActivity.this, "CommentProduct", commentProductMap);
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    ToastUtils2.showToast(CommentActivity.this, ReserveResources.string.toast_submit_comment_error);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(ReserveResources.string.activity_comment_confirm);
                    progressBar.setVisibility(View.GONE);
                }
            });

        } else {
            // Without a waiter, the whole comments list goes out in one request.
            ReserveApiManager.getInstance().submitProductComments(comments, new ApiCallbacks.ApiCallback() {

                @Override
                public void onSuccess(Object response) {
                    handleResponse((ResponseBody) response);
                }

                public void handleResponse(ResponseBody responseBody) {
                    // The success handling matches the waiter branch: toast, RESULT_OK, finish,
                    // then the same analytics events.
                    ToastUtils2.showToast(CommentActivity.this, ReserveResources.string.activity_comment_success);
                    setResult(RESULT_OK);
                    finish();

                    Map<String, Object> commentOrderMap = new HashMap<>();
                    commentOrderMap.put("orderId", orderId);
                    Analytics.trackEvent(CommentActivity.this, "CommentOrder", commentOrderMap);

                    for (int i = 0; i < orders.size(); i++) {
                        Map<String, Object> commentProductMap = new HashMap<>();
                        commentProductMap.put("orderId", orderId);
                        commentProductMap.put("productId", orders.get(i).getId());
                        commentProductMap.put("content", adapter.getComments().get(i).getContent());
                        commentProductMap.put("score", adapter.getComments().get(i).getScore());
                        Analytics.trackEvent(CommentActivity.this, "CommentProduct", commentProductMap);
                    }
                }

                // The failure handling matches the waiter branch and leaves the screen open for a
                // retry.
                @Override
                public void onFail(Throwable throwable) {
                    ToastUtils2.showToast(CommentActivity.this, ReserveResources.string.toast_submit_comment_error);
                    confirmButton.setEnabled(true);
                    confirmButton.setText(ReserveResources.string.activity_comment_confirm);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Runs once per decoded picture. Every path ends in exactly one uploadCount increment followed
     * by checkUploadsDone.
     */
    private void uploadItem(UploadItem uploadItem) {
        final String path = uploadItem.path;
        final byte[] bytes = uploadItem.bytes;
        // Empty bytes from a failed decode, or a path already uploaded, count as finished without
        // a request.
        if (bytes == null || bytes.length == 0 || uploadedUrls.containsKey(path)) {
            uploadCount++;
            checkUploadsDone();
            return;
        }

        ToastUtils2.log("start uploadFile");
        //如果未缓存,则向服务器发起请求
        CommonApiManager.getInstance().uploadIconBytes(bytes, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleUpload((ResponseBody) response);
            }

            public void handleUpload(ResponseBody responseBody) {
                try {
                    // If parsing fails, the path stays unmapped but is still counted;
                    // checkUploadsDone then reports that picture as failed.
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    String url = ImageUrlUtils.cleanUrl(jsonObject.getString("url"));
                    uploadedUrls.put(path, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadCount++;
                checkUploadsDone();
            }

            @Override
            public void onFail(Throwable throwable) {
                // A failed upload is counted too, so the wait still ends and the check reports the
                // missing URL.
                uploadCount++;
                checkUploadsDone();
            }
        });
    }

    /**
     * Acts only when every path in picPaths has finished. Each local path with a URL is replaced
     * in place: pics [a, b] with {a:u1} become [u1, a, b] after add(0, u1), then [u1, b] after
     * remove(1). If b has no URL and is not itself a URL, the failure toast shows and nothing is
     * submitted.
     */
    private void checkUploadsDone() {
        if (uploadCount == picPaths.size()) {
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                if (comment.getPics() != null && comment.getPics().size() > 0) {
                    for (int j = 0; j < comment.getPics().size(); j++) {
                        if (uploadedUrls.containsKey(comment.getPics().get(j))) {
                            comment.getPics().add(j, uploadedUrls.get(comment.getPics().get(j)));
                            comment.getPics().remove(j + 1);
                        } else if (!uploadedUrls.containsValue(comment.getPics().get(j))) {
                            ToastUtils2.showToast(this, ReserveResources.string.order_comment_upload_img_failed);
                            confirmButton.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            // Returns before submitComments with the button enabled again; paths
                            // already replaced stay as URLs for the next try.
                            return;
                        }
                    }
                }
            }
            submitComments();
        }
    }

    /**
     * Carries a path together with its encoded bytes from the io thread to the upload step on the
     * main thread.
     */
    private static class UploadItem {
        String path;
        byte[] bytes;
    }

    /**
     * Callers pass the row index and that row's current picks. RxPermissions emits true only when
     * all three permissions are granted; otherwise the app's system settings page opens.
     */
    @SuppressLint("CheckResult")
    public void pickImages(final int position, ArrayList<String> selectedPaths) {
        this.position = position;
        this.selectedPaths = selectedPaths;
        new RxPermissions(this)
                .request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // Allows up to 9 images with a camera entry; request code 2 is the one
                            // onActivityResult matches.
                            ImageSelector.create(CommentActivity.this)
                                    .showCamera(true)
                                    .count(9)
                                    .multi()
                                    .origin(CommentActivity.this.selectedPaths)
                                    .start(CommentActivity.this, 2);
                        } else {
                            // Oups permission denied

                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 2 is handled here.
        if (resultCode == RESULT_OK && requestCode == 2) {
            ArrayList<String> pickedPaths = data.getStringArrayListExtra("select_result");
            if (pickedPaths!= null && !pickedPaths.isEmpty()) {
                selectedImages.clear();
                selectedImages.addAll(pickedPaths);

                for (String path: selectedImages) {
                    // Decodes 60dp square thumbnails, for example 180px at density 3.0, into the
                    // shared cache so the adapter can find them by path.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, DensityUtils.dpToPx(this, 60), DensityUtils.dpToPx(this, 60));
                    if (bitmap != null) {
                        bitmapCache.put(path, bitmap);
                    }
                }
            }
            // The row recorded by pickImages gets the selection; the same selectedImages list
            // object is reused on every pick.
            adapter.updateImages(position, selectedImages);
        }
    }
}
