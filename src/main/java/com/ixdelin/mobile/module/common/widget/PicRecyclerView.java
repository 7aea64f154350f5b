/*
 * Grid RecyclerView that holds a list of local paths and http URLs for images and files. While the
 * list is below maxSize, an extra add cell is shown. Tapping the add cell asks for permissions,
 * then opens the image selector or a photo/file choice dialog, and the result updates the shared
 * pictures list. uploadPictures gathers the local entries not yet uploaded. uploadNext then sends
 * them one by one, caching each returned URL, and finally reports a URL list in the same order as
 * pictures. Callers set spanCount and the other options first, then call setupAdapter, which
 * creates the layout manager and adapter.
 */
package com.ixdelin.mobile.module.common.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.ixdelin.mobile.module.common.CommonResources.DrawableResources;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.CommonResources.StyleResources;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.BitmapUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.multi_image_selector.FileSelectorActivity;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 上传图片或文件
 */

public class PicRecyclerView extends RecyclerView {
    /**
     * Shows the delete buttons on picture cells; setEditable(false) also forces maxSize to 1.
     */
    private boolean editable = true;
    private boolean useCamera = true;
    /**
     * Upper bound on entries. While the list holds fewer, the adapter appends an add cell.
     */
    private int maxSize = 1;
    private int spanCount = 4;
    private boolean supportFile;
    private boolean uploadAfterChoose;
    private String uploadName;
    /**
     * Live list of local paths and http URLs, shared by the adapter, the pickers and the upload
     * run.
     */
    private ArrayList<String> pictures;
    private PicAdapter adapter;
    private ItemClickListener listener;
    /**
     * Maps each local path to its server URL. It outlives single upload runs, so a later
     * uploadPictures skips files that were already sent.
     */
    private Map<String, String> uploadedUrls = new ConcurrentHashMap<>();
    private Dialog progressDialog;
    /**
     * Local paths still to send in the current run. uploadIndex points at the one being uploaded.
     */
    private List<String> pendingUploads;
    private int uploadIndex;
    /**
     * Callback of the run in progress; each uploadPictures call replaces it.
     */
    private UploadCallback uploadCallback;
    private TextView progressText;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    androidx.appcompat.app.AlertDialog uploadDialog;

    public PicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPictures();
    }

    public boolean isUploadAfterChoose() {
        return uploadAfterChoose;
    }

    public void setUploadAfterChoose(boolean uploadAfterChoose) {
        this.uploadAfterChoose = uploadAfterChoose;
    }

    public void setSupportFile(boolean supportFile) {
        this.supportFile = supportFile;
    }

    private void initPictures() {
        pictures = new ArrayList<>();
    }

    /**
     * Neither clearPictures nor addPictures notifies the adapter, so the caller must refresh the
     * view after changing the list.
     */
    public void clearPictures() {
        pictures.clear();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Zero or negative sizes are ignored, and the previous maxSize stays.
     */
    public void setMaxSize(int maxSize) {
        if (maxSize <= 0) {
            return;
        }
        this.maxSize = maxSize;
    }

    /**
     * Because disabling edit resets maxSize to 1, call setMaxSize after setEditable(false) if
     * another cap is wanted.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            this.maxSize = 1;
        }
    }

    public void addPictures(List<String> pictures) {
        if (pictures != null && pictures.size() > 0) {
            this.pictures.addAll(pictures);
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Returns the live list itself, so changes made through it show up in the adapter and in
     * uploads.
     */
    public List<String> getList() {
        return pictures;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    /**
     * A null name reads as empty, so the progress text never contains "null".
     */
    public String getUploadName() {
        return uploadName == null ? "" : uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    @Override
    public PicAdapter getAdapter() {
        return adapter;
    }

    /**
     * spanCount is read only here, so setSpanCount has an effect only if called before this.
     */
    public void setupAdapter() {
        setLayoutManager(new GridLayoutManager(getContext(), spanCount, VERTICAL, false));
        setHasFixedSize(false);
        adapter = new PicAdapter();
        setAdapter(adapter);
    }

    /**
     * Decides only by a case-insensitive extension. For example, "a.PNG" counts as an image, but
     * "a.gif" does not, so it is uploaded as a file and shown with the file icon.
     */
    private boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lowerPath = path.toLowerCase();
        return lowerPath.endsWith(".jpg") ||
                lowerPath.endsWith(".jpeg") ||
                lowerPath.endsWith(".png");
    }

    @SuppressLint("CheckResult")
    private void requestPermissionsAndPick() {
        // The view's context must be a BaseActivity, because RxPermissions is built from that
        // activity.
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions((BaseActivity)getContext());
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // All three permissions must be granted to continue. Otherwise the app's
                        // system settings page opens so the user can grant them there.
                        if (aBoolean) {
                            if (!supportFile) {
                                openImageSelector();
                            } else {
                                showPickDialog();
                            }
                        } else {
                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            getContext().startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Multi-select is on unless maxSize is 1. The current list is passed as already selected, and
     * the returned list replaces the whole contents of pictures.
     */
    private void openImageSelector() {
        ImageSelector.create(getContext())
                .showCamera(useCamera)
                .setMultiSelect(maxSize != 1)
                .setMaxCount(maxSize)
                .setSelectedList(pictures)
                .start(getContext(), new ImageSelector.ImageSelectedListener() {
                    @Override
                    public void onImagesSelected(ArrayList<String> list) {
                        if (pictures != null) {
                            pictures.clear();
                            pictures.addAll(list);
                        }
                        triggerUpload();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * True as soon as any entry lacks an image extension. An empty list gives false.
     */
    private boolean hasNonImage() {
        if (pictures.size() > 0) {
            for (String file : pictures) {
                if (!isImageFile(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The callbacks are empty, so an upload started right after picking only fills uploadedUrls. A
     * later uploadPictures call then reuses those URLs without sending the files again.
     */
    private void triggerUpload() {
        if (isUploadAfterChoose()) {
            uploadPictures(new UploadCallback() {
                @Override
                public void onUploadSucceeded(List<String> urls) {
                }

                @Override
                public void onUploadFailed() {
                }
            });
        }
    }

    private void showPickDialog() {
        // When the list already holds a non-image entry, the photo/file dialog is skipped and the
        // image selector opens directly.
        if (hasNonImage()) {
            openImageSelector();
        } else {
            View contentView = LayoutInflater.from(getContext()).inflate(LayoutResources.view_dialog_upload_photo_or_file, null, false);
            contentView.findViewById(IdResources.dialog_take_pic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageSelector();
                    uploadDialog.dismiss();
                }
            });
            contentView.findViewById(IdResources.dialog_pick_pic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileSelectorActivity.launch(getContext(), new FileSelectorActivity.FileSelectorCallback() {
                        @Override
                        public void onFileSelected(String imagePath) {
                            // A picked file is appended only if its path is not already in the
                            // list.
                            if (!pictures.contains(imagePath)) {
                                pictures.add(imagePath);
                            }
                            triggerUpload();
                            adapter.notifyDataSetChanged();
                        }
                    });
                    uploadDialog.dismiss();
                }
            });
            uploadDialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setTitle(StringRes.activity_product_detail_choice_title)
                    .setView(contentView).create();
            uploadDialog.show();
        }
    }

    /**
     * A null callback makes this a no-op. An empty list succeeds at once and passes pictures
     * itself as the URL list.
     */
    public void uploadPictures(UploadCallback callback) {
        if (callback == null) {
            return;
        }
        if (pictures.isEmpty()) {
            callback.onUploadSucceeded(pictures);
            return;
        }

        uploadCallback = callback;

        pendingUploads = new ArrayList<>();
        for (String picture : pictures) {
            // Entries starting with "http" are already remote; they are never uploaded and go into
            // the result unchanged.
            if (picture.startsWith("http")) {
                // Ignore http urls
            } else if (!uploadedUrls.containsKey(picture) || TextUtils.isEmpty(uploadedUrls.get(picture))) {
                pendingUploads.add(picture);
            }
        }

        if (pendingUploads.isEmpty()) {
            List<String> urls = new ArrayList<>();
            for (String picture : pictures) {
                if (picture.startsWith("http")) {
                    urls.add(picture);
                } else {
                    urls.add(uploadedUrls.get(picture));
                }
            }
            uploadCallback.onUploadSucceeded(urls);
        } else {
            // The run starts at the first pending path. progressText must be found before
            // uploadNext, which writes to it on each step.
            uploadIndex = 0;
            progressDialog = new LoadingDialog(getContext(), StyleResources.CustomizeDialog);
            progressDialog.setContentView(LayoutResources.mcommon_dialog_progress);
            progressText = (TextView) progressDialog.findViewById(IdResources.tv);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            uploadNext();
        }

    }

    /**
     * Uploads run strictly one after another. Each success caches its URL, increments uploadIndex
     * and calls uploadNext again, and the last call builds the result once uploadIndex reaches the
     * pending count.
     */
    @SuppressLint("CheckResult")
    private void uploadNext() {
        // The text puts the current step before the total. For example, with 3 pending, the first
        // upload shows "(1/3)".
        if (uploadIndex < pendingUploads.size()) {
            progressText.setText(String.format(getContext().getString(StringRes.text_uploading_step), getUploadName() + "(" + (uploadIndex + 1) + "/" + pendingUploads.size() + ")"));
            final String path = pendingUploads.get(uploadIndex);
            // Images are compressed before upload and sent as bytes; any other path is sent as a
            // raw File.
            if (isImageFile(path)) {
                Observable
                        .just(path)
                        .map(new Function<String, byte[]>() {
                            @Override
                            public byte[] apply(String s) throws Exception {
                                // Compression runs on the io scheduler. The bytes are delivered on
                                // the main thread, so the dialog and toasts can be touched there.
                                return BitmapUtils.compressBitmap(s, 1920f, 1080f, true, 1024).toByteArray();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] imageBytes) throws Exception {
                                if (imageBytes != null && imageBytes.length > 0) {
                                    CommonApiManager.getInstance().uploadIconBytes(imageBytes, new ApiCallbacks.ApiCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody model) {
                                            handleResponse(model);
                                        }

                                        public void handleResponse(ResponseBody model) {
                                            try {
                                                // The body is parsed as JSON with a "url" field. A
                                                // missing field or bad JSON throws, which leads to
                                                // the failure steps below.
                                                JSONObject jsonObject = new JSONObject(new String(model.bytes()));
                                                String imageUrl = jsonObject.getString("url");
                                                if (!TextUtils.isEmpty(imageUrl)) {
                                                    imageUrl = ImageUrlUtils.formatUrl(imageUrl);
                                                    // The URL is cached before advancing, so a failed
                                                    // later step does not lose it and a retry resumes
                                                    // with the next path.
                                                    uploadedUrls.put(path, imageUrl);
                                                    uploadIndex++;
                                                    uploadNext();
                                                    return;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // An empty URL or a parse error ends the run. Paths
                                            // after this one are not attempted, and the dialog is
                                            // closed before the caller hears of the failure.
                                            progressDialog.dismiss();
                                            ToastUtils2.showToast(getContext(), getContext().getString(StringRes.forum_toast_upload_fail));
                                            uploadCallback.onUploadFailed();
                                        }

                                        @Override
                                        public void onFail(Throwable error) {
                                            // Network failures toast the error itself rather than
                                            // the generic upload-failed text.
                                            ToastUtils2.showToast(getContext(), error);
                                            progressDialog.dismiss();
                                            uploadCallback.onUploadFailed();
                                        }
                                    });
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Reached when compression throws. It ends the run the same way a
                                // failed upload does.
                                throwable.printStackTrace();
                                progressDialog.dismiss();
                                ToastUtils2.showToast(getContext(), getContext().getString(StringRes.forum_toast_upload_fail));
                                uploadCallback.onUploadFailed();
                            }
                        });
            } else {
                // Non-image files skip compression and use the file upload endpoint, with the same
                // "url" parsing and failure handling.
                CommonApiManager.getInstance().uploadFile(new File(path), new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody model) {
                        handleResponse(model);
                    }

                    public void handleResponse(ResponseBody model) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(model.bytes()));
                            String url = jsonObject.getString("url");
                            if (!TextUtils.isEmpty(url)) {
                                url = ImageUrlUtils.formatUrl(url);
                                uploadedUrls.put(path, url);
                                uploadIndex++;
                                uploadNext();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                        ToastUtils2.showToast(getContext(), getContext().getString(StringRes.forum_toast_upload_fail));
                        uploadCallback.onUploadFailed();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        ToastUtils2.showToast(getContext(), error);
                        progressDialog.dismiss();
                        uploadCallback.onUploadFailed();
                    }
                });
            }
        } else {
            // Every pending path now has a cached URL, so the result can be assembled.
            progressDialog.dismiss();

            List<String> urls = new ArrayList<>();
            // The result follows the order of pictures, not upload order, with http entries kept
            // as they are.
            for (String picture : pictures) {
                if (picture.startsWith("http")) {
                    urls.add(picture);
                } else {
                    urls.add(uploadedUrls.get(picture));
                }
            }

            uploadCallback.onUploadSucceeded(urls);
        }
    }

    /**
     * Receives the outcome of a run: URLs in list order on success, or a failure after the
     * progress dialog is dismissed.
     */
    public interface UploadCallback {
        void onUploadSucceeded(List<String> urls);

        void onUploadFailed();
    }

    /**
     * Both the add cell and picture cells use this holder. Clicks read getLayoutPosition at click
     * time, so positions stay right after removals.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View deleteView;
        ImageView playView;

        public PicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(IdResources.iv);
            deleteView = itemView.findViewById(IdResources.iv_delete);
            playView = (ImageView) itemView.findViewById(IdResources.iv_play);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getLayoutPosition();
                    // A listener set through setListener replaces all default click handling,
                    // including the add cell's picker.
                    if (listener != null) {
                        listener.onItemClick(position);
                    } else {
                        int viewType = adapter.getItemViewType(position);
                        // Type 1 is a picture cell. Tapping an image opens the slide viewer with
                        // the whole list and the tapped index, while tapping a non-image file does
                        // nothing.
                        if (viewType == 1) {
                            if (isImageFile(pictures.get(position))) {
                                Intent intent = new Intent(getContext(), ImageSlideViewerActivity.class);
                                intent.putStringArrayListExtra("pics", pictures);
                                intent.putExtra("position", position);
                                getContext().startActivity(intent);
                            }
                        } else {
                            // Type 0 is the add cell, which starts the permission check and
                            // picking flow.
                            requestPermissionsAndPick();
                        }
                    }
                }
            });
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getLayoutPosition();
                    // The entry is removed from the shared list, so a later upload no longer
                    // includes it.
                    pictures.remove(position);
                    adapter.notifyItemRemoved(position);
                }
            });
        }
    }

    /**
     * Item count and view types both come from pictures and maxSize, so any change to the list or
     * the cap must be followed by a notify call.
     */
    public class PicAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PicViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PicViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.mcommon_view_pic_item, parent, false);
            return new PicViewHolder(itemView);
        }

        public void bindItem(PicViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 1) {
                if (editable) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
                String path = pictures.get(position);
                holder.playView.setVisibility(View.GONE);
                // Empty paths and paths without an http prefix are local and load from file with
                // caching off. Remote images load a 65 by 65 thumbnail with caching on. Non-images
                // show the file icon.
                if (TextUtils.isEmpty(path) || !path.startsWith("http")) {
                    if (isImageFile(path)) {
                        ImageLoader2.getInstance().setCacheEnabled(false).loadFile(path).into(holder.imageView);
                    } else {
                        holder.imageView.setImageResource(DrawableResources.ic_file);
                    }
                } else {
                    if (isImageFile(path)) {
                        String thumbnailUrl = ImageUrlUtils.getThumbnailUrl(getContext(), path, 65, 65);
                        ImageLoader2.getInstance().load(thumbnailUrl).setCacheEnabled(true).into(holder.imageView);
                    } else {
                        holder.imageView.setImageResource(DrawableResources.ic_file);
                    }
                }
            } else {
                // The add cell hides the delete button and shows the plus image.
                holder.deleteView.setVisibility(View.GONE);
                holder.imageView.setImageResource(DrawableResources.ic_single_add);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // An empty list gives a single add cell at position 0.
            if (pictures == null || pictures.isEmpty()) {
                return 0;
            }
            // The add cell is the slot just past the last picture. For example, with maxSize 4 and
            // 2 pictures, positions 0 and 1 are type 1 and position 2 is type 0.
            if (pictures.size() < maxSize && position == pictures.size()) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            if (pictures == null || pictures.isEmpty()) {
                return 1;
            }
            // Below the cap, one extra slot holds the add cell. With 2 of 4 the count is 3, and
            // with 4 of 4 it is 4, with no add cell.
            if (pictures.size() < maxSize) {
                return pictures.size() + 1;
            }
            return pictures.size();
        }
    }
}
