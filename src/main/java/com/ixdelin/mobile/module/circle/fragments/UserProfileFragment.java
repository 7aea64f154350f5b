/*
 * Shows a user's profile header above a list of that user's circle posts, and when the shown user
 * matches userId, lets that user replace the header background. newInstance puts the User into the
 * arguments, onCreateView reads it back before building the header and toolbar, and onResume then
 * loads or reloads posts through beginLoading. Tapping another user's header asks MLHermes for the
 * relation and opens either UserDetailActivity or an im screen reached by an implicit intent. For
 * the matching user, a background tap leads to permissions, an upload dialog, a camera or picker
 * result, a square PNG, a file upload and then a background update call, with photoUri, thumbnail
 * and backgroundUrl carrying state between these asynchronous steps.
 */
package com.ixdelin.mobile.module.circle.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.maxleap.social.DataHandler;
import com.maxleap.social.HermsException;
import com.maxleap.social.MLHermes;
import com.maxleap.social.entity.Relation;
import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.activities.ContractListActivity;
import com.ixdelin.mobile.module.circle.activities.MyMessageActivity;
import com.ixdelin.mobile.module.circle.activities.UserDetailActivity;
import com.ixdelin.mobile.module.circle.api.CircleApi;
import com.ixdelin.mobile.module.circle.models.User;
import com.ixdelin.mobile.module.circle.parser.CircleJsonParser;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.multi_image_selector.ImageSelector;
import com.ixdelin.mobile.module.common.utils.AdvManager;
import com.ixdelin.mobile.module.common.utils.BitmapUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PhotoUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * 用户信息
 */
public class UserProfileFragment extends CircleListFragment {

    /**
     * Request codes that onActivityResult compares to tell the camera, picker and user detail
     * results apart, so the three values must stay distinct.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_IMAGE_SELECT = 2;
    private static final int REQUEST_CODE_USER_DETAIL = 3;
    private TextView titleView;
    private ImageView backgroundView;
    private ImageView iconView;
    private TextView nameView;
    private TextView signatureView;
    /**
     * Set by takePhoto and read in onActivityResult, where the camera result is decoded from this
     * uri's path.
     */
    private Uri photoUri;
    /**
     * Built on the first showUploadDialog call and reused after that; compressBitmap dismisses it
     * once an image result arrives.
     */
    private Dialog uploadDialog;
    private User user;
    /**
     * Square image made by compressBitmap and kept until the background update returns, so the
     * header can show the new background without loading it from the server.
     */
    private Bitmap thumbnail;
    /**
     * Normalized url taken from the upload response, then sent by updateUserBackground and written
     * into the saved user JSON.
     */
    private String backgroundUrl;

    /**
     * The key "intent_key_user" is also the extra sent to and read back from UserDetailActivity;
     * onCreateView calls methods on the stored user without a null check, so a non-null user is
     * expected.
     */
    public static UserProfileFragment newInstance(User user) {
        Bundle args = new Bundle();
        UserProfileFragment fragment = new UserProfileFragment();
        args.putSerializable("intent_key_user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The user must be read before initViews and initToolbar run, because both call methods on
        // it.
        user = (User) getArguments().getSerializable("intent_key_user");
        View view = inflater.inflate(R.layout.mcircle_fragment_user_items, container, false);
        // The context is assigned before initViews because header inflation, string lookup and
        // image loading all use it.
        context = getActivity();
        initViews(view);
        initToolbar(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For another user's profile the title is recomputed on every resume from the current user
        // object, falling back to the no-name string when the nickname is empty; the matching
        // user's title is set once in initToolbar.
        if (!userId.equals(user.getId())) {
            String name = TextUtils.isEmpty(user.getNickname())
                    ? getString(R.string.activity_circle_no_name)
                    : user.getNickname();
            titleView.setText(name);
        }
        // With nothing loaded and allLoaded still false, a full refresh runs; otherwise page goes
        // back to 0 and beginLoading refetches the first page, whose handler clears circles first,
        // so existing posts are replaced rather than duplicated.
        if (circles.isEmpty() && !allLoaded) {
            onRefresh();
        } else {
            page = 0;
            beginLoading();
            loadUnreadComments();
        }
    }

    /**
     * Only the matching user gets working contacts and messages buttons; for anyone else both are
     * hidden, so nothing is wired to them.
     */
    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.title);
        if (userId.equals(user.getId())) {
            titleView.setText(context.getString(R.string.show_name_in_member_module));
            toolbar.findViewById(R.id.follower_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ContractListActivity.class);
                    startActivity(intent);
                }
            });
            toolbar.findViewById(R.id.message_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            toolbar.findViewById(R.id.follower_list).setVisibility(View.GONE);
            toolbar.findViewById(R.id.message_list).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View view) {
        // The header is inflated with no parent because it is attached to listView through
        // addHeaderView at the end of this method; both images fall back to their placeholder when
        // loading fails, and the icon is cropped to a circle.
        View headView = LayoutInflater.from(context).inflate(R.layout.mcircle_item_user_head, null, false);
        backgroundView = (ImageView) headView.findViewById(R.id.user_circle_bg);
        ImageLoader2.with(context)
                .load(ImageUrlUtils.getThumbnailUrl(context, user.getBackground(), -1, 158))
                .crop(true)
                .placeholder(R.mipmap.user_bg)
                .error(R.mipmap.user_bg)
                .into(backgroundView);
        iconView = (ImageView) headView.findViewById(R.id.user_circle_icon);
        ImageLoader2.with(context)
                .load(ImageUrlUtils.getThumbnailUrl(context, user.getIcon(), 50, 50))
                .crop(true)
                .circle()
                .placeholder(R.mipmap.ic_timeline_head)
                .error(R.mipmap.ic_timeline_head)
                .into(iconView);
        nameView = (TextView) headView.findViewById(R.id.user_circle_name);
        String name = TextUtils.isEmpty(user.getNickname())
                ? getString(R.string.activity_circle_no_name)
                : user.getNickname();
        nameView.setText(name);
        signatureView = (TextView) headView.findViewById(R.id.user_circle_signature);
        // The signature text is only set when non-empty, so an empty signature leaves whatever the
        // layout already shows.
        if (!TextUtils.isEmpty(user.getSignature())) {
            signatureView.setText(String.format(context.getString(R.string.activity_circle_signature), user.getSignature()));
        }

        super.initViews(view);

        // An empty id or a different user makes all four header views start the relation lookup;
        // for the matching user only the background is clickable, and it starts the permission and
        // upload flow instead.
        if (TextUtils.isEmpty(user.getId()) || !user.getId().equals(userId)) {
            backgroundView.setOnClickListener(userClickListener);
            iconView.setOnClickListener(userClickListener);
            nameView.setOnClickListener(userClickListener);
            signatureView.setOnClickListener(userClickListener);
        } else {
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.getId().equals(userId)) {
                        updateUnreadHeader();
                    }
                }
            });
        }

        listView.addHeaderView(headView);
    }

    /**
     * Does nothing for an empty id, since getRelation needs both ids; the lookup result decides
     * between the detail screen and the im fallback, and a lookup error only shows a toast.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(user.getId())) {
                return;
            }

            MLHermes.getRelationManager().getRelation(userId, user.getId(), new DataHandler() {
                @Override
                public void onSuccess(Object object) {
                    Relation relation = (Relation) object;
                    handleRelation(relation);
                }

                @Override
                public void onError(HermsException e) {
                    ToastUtils2.showToast(context, R.string.fragment_circle_response_error);
                }

                public void handleRelation(Relation relation) {
                    // A non-null relation opens UserDetailActivity for a result so
                    // onActivityResult can take back the edited user; a null relation falls to the
                    // im route below.
                    if (relation != null) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("intent_key_user", user);
                        startActivityForResult(intent, REQUEST_CODE_USER_DETAIL);
                    } else {
                        // The im route is tried only when the im integer resource is below 1001;
                        // otherwise, or when building or starting the intent throws (for example
                        // when no activity handles the action and uri), the no-im-module toast is
                        // shown.
                        if (context.getResources().getInteger(R.integer.im) < 1001) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("ixdelin.action.goto");
                                // The target uri is the app_id string followed by
                                // "://module.im.userinfo", matched together with the custom action
                                // "ixdelin.action.goto".
                                intent.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.im.userinfo")));
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", user.getId());
                                jsonObject.put("background", user.getBackground());
                                jsonObject.put("icon", user.getIcon());
                                // The nickName field takes getTrueNickName, not the getNickname
                                // value the header displays.
                                jsonObject.put("nickName", user.getTrueNickName());
                                jsonObject.put("signature", user.getSignature());
                                jsonObject.put("remarkName", user.getRemarkname());
                                intent.putExtra("member_gson", jsonObject.toString());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils2.showToast(context, R.string.fragment_circle_no_im_module);
                            }
                        } else {
                            ToastUtils2.showToast(context, R.string.fragment_circle_no_im_module);
                        }
                    }
                }
            });
        }
    };

    /**
     * Runs the superclass step first; with no user id there is nothing to fetch, so showCircles
     * displays the current list and no request is sent.
     */
    @Override
    public void beginLoading() {
        super.beginLoading();
        if (TextUtils.isEmpty(user.getId())) {
            showCircles();
            return;
        }

        // Requests the current page of this user's posts; a failure hides loading and shows a
        // toast only when shouldShowError allows it.
        CircleApi.getInstance().getUserCircles(user.getId(), page, 1, false, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable error) {
                hideLoading();
                if (shouldShowError()) {
                    ToastUtils2.showToast(getActivity(), R.string.fragment_circle_failed);
                }
            }

            public void handleResponse(ResponseBody response) {
                try {
                    if (response != null) {
                        // Page 0 clears circles before appending, so a refresh replaces the list
                        // while later pages add to it; a null body leaves the list as it is.
                        if (page == 0) {
                            circles.clear();
                        }
                        // The body bytes are turned into a String with the platform default
                        // charset before parsing; any read or parse exception shows a failure
                        // toast and hides loading.
                        String strJson = new String(response.bytes());
                        circles.addAll(CircleJsonParser.parseCircles(strJson));
                        showCircles();
                    }
                } catch (Exception e) {
                    ToastUtils2.showToast(getActivity(), R.string.fragment_circle_failed);
                    hideLoading();
                }
            }
        });
    }

    /**
     * Requests storage and camera permissions, then opens the background upload dialog;
     * if they are denied, opens the app's system settings page.
     */
    @SuppressLint("CheckResult")
    private void updateUnreadHeader() {
        // The consumer receives one combined Boolean, which is true only when all three
        // permissions are granted.
        final RxPermissions rxPermissions = new RxPermissions(UserProfileFragment.this);
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            showUploadDialog();
                        } else {
                            Uri packageUri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * The returned uri is kept in photoUri because the camera result delivered to onActivityResult
     * is read back from that path.
     */
    private void takePhoto() {
        photoUri = PhotoUtils.takePhoto(UserProfileFragment.this, REQUEST_CODE_TAKE_PHOTO);
        // Sets AdvManager's skip-advert flag to true while the camera activity is opened.
        AdvManager.getInstance().setSkipAdvert(true);
    }

    private void showUploadDialog() {
        // The view, listeners and dialog are built once; later calls only show the same dialog
        // again.
        if (uploadDialog == null) {
            View uploadView = LayoutInflater.from(context).inflate(R.layout.mcircle_dialog_upload_photo, null, false);
            uploadView.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera option dismisses the dialog itself, while the picker option
                    // leaves it open until compressBitmap dismisses it after a result arrives.
                    takePhoto();
                    uploadDialog.dismiss();
                }
            });
            uploadView.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a single-choice picker limited to one image with no camera tile; its
                    // result returns under REQUEST_CODE_IMAGE_SELECT.
                    ImageSelector.create(UserProfileFragment.this.getContext())
                            .single()
                            .showCamera(false)
                            .count(1)
                            .start(UserProfileFragment.this, REQUEST_CODE_IMAGE_SELECT);
                }
            });
            uploadDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.fragment_circle_dialog_upload_bg)
                    .setView(uploadView)
                    .create();
        }
        uploadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result returns here before the request code is checked, so no
        // branch below runs.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The null check skips decoding when takePhoto returned no uri.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && photoUri != null) {
            // The photo is read from the file the camera wrote to photoUri, with 150dp target
            // dimensions, then cropped further in compressBitmap.
            Bitmap bitmap = BitmapUtils.decodeFile(photoUri.getPath(), DensityUtils.dp2px(context, 150), DensityUtils.dp2px(context, 150));
            byte[] bytes = compressBitmap(bitmap);
            uploadBackground(bytes);
        }

        if (requestCode == REQUEST_CODE_IMAGE_SELECT) {
            // The picker returns its paths under "select_result"; only the first path is used, and
            // a null or empty list does nothing.
            ArrayList<String> path = data.getStringArrayListExtra("select_result");
            if (path != null && path.size() > 0) {
                try {
                    Uri uri = Uri.fromFile(new File(path.get(0)));
                    // The picked image is decoded at full size, then compressBitmap reduces it; an
                    // IOException here shows the upload-failed toast and sends nothing.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                    byte[] bytes = compressBitmap(bitmap);
                    uploadBackground(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils2.showToast(context, R.string.fragment_circle_upload_bg_failed);
                }
            }
        }

        if (requestCode == REQUEST_CODE_USER_DETAIL) {
            // Replaces the shown user with the one UserDetailActivity returned under the same key
            // and refreshes only the name view; the other header views keep their earlier values.
            user = (User) data.getSerializableExtra("intent_key_user");
            nameView.setText(user.getNickname());
        }
    }

    /**
     * Both image paths call this right before uploading, so it also dismisses the dialog and shows
     * the progress bar that the upload callbacks later hide.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        uploadDialog.dismiss();
        progressBar.setVisibility(View.VISIBLE);
        int size = DensityUtils.dp2px(context, 150);
        // extractThumbnail scales and center-crops to a square whose side is 150dp converted to
        // pixels, so a wide or tall image loses its edges.
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output; the resulting
        // bytes are what uploadFile sends.
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * First of a two-step chain: the file upload returns a url, and only after it is parsed does
     * updateUserBackground send it; a failure at either step shows the upload-failed toast and
     * hides the progress bar.
     */
    private void uploadBackground(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }

        ToastUtils2.log("start uploadFile");

        CommonApiManager.getInstance().uploadFile(bytes, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleUpload((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showToast(context, R.string.fragment_circle_upload_bg_failed);
                progressBar.setVisibility(View.GONE);
            }

            public void handleUpload(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    ToastUtils2.log("uploadFile jsonObject : " + jsonObject);
                    // getString throws when the response has no "url" key, which sends control to
                    // the catch below instead of updating the user.
                    String url = jsonObject.getString("url");
                    backgroundUrl = ImageUrlUtils.normalizeUrl(url);
                    updateUserBackground();
                } catch (Exception e) {
                    ToastUtils2.showToast(context, R.string.fragment_circle_upload_bg_failed);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends userId and the new url, so the background of the userId profile changes even though
     * the request is made from this fragment.
     */
    private void updateUserBackground() {
        ToastUtils2.log("start updateUser");
        CircleApi.getInstance().updateBackground(userId, backgroundUrl, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleUpdate((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showToast(context, R.string.fragment_circle_upload_bg_failed);
                progressBar.setVisibility(View.GONE);
            }

            public void handleUpdate(ResponseBody response) {
                try {
                    // On success the new url is written into both the saved user JSON and the
                    // in-memory user, so later screens that read either one see it.
                    JSONObject userJson = UserManager.getInstance().getUserJson(context);
                    userJson.put("background", backgroundUrl);
                    user.setBackground(backgroundUrl);
                    UserManager.getInstance().saveUserJson(context, userJson);
                } catch (Exception e) {

                } finally {
                    // The finally block shows the new thumbnail and hides the progress bar even
                    // when saving the user JSON throws, so the header changes once the server call
                    // has succeeded.
                    backgroundView.setImageBitmap(thumbnail);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
