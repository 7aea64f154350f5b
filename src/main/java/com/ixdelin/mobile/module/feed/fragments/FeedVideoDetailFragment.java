/*
 * Shows one video post with its author, text, location, product, like, comment and share actions,
 * plays the post's first video in a loop, and offers a dialog to record or pick a video for a new
 * post. onCreate reads the post from the arguments, onCreateView binds views and data and asks the
 * server for a viewing record id, and onDestroyView releases the player and closes that record.
 * Playback follows the user visibility hint set by the host together with the lifecycle callbacks.
 * These share the flags viewCreated, visibleToUser, videoStarted and resumePending. Like and
 * comment actions change the post object and refresh the counters from it.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.module.common.activities.MapNaviActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.multi_image_selector.MultiImageSelector;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ProductNavigator;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.activities.VideoRecordActivity;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.utils.CountFormatter;
import com.ixdelin.mobile.module.feed.view.VideoControlsView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FeedVideoDetailFragment extends BaseFragment {

    private Context context;
    private ImageView authorIcon;
    private TextView authorNameText;
    private TextView likeCountText;
    private TextView commentCountText;
    private TextView contentText;
    private View expandText;
    private View locationLayout;
    private TextView locationText;
    private View contentArea;
    /**
     * User id read once in onCreate; empty when nobody is logged in, which skips the viewing
     * record and the uid share parameter.
     */
    private String currentUserId;
    private View productLayout;
    private View likeLayout;
    private View likeIcon;
    private View commentLayout;

    private View playTimeView, rightActionArea;
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    public static final String INTENT_KEY_POST_DETAIL = "intent_key_post_detail";
    private PostDetail post;
    private VideoView videoView;
    /**
     * True only while the hint says visible and playback has not yet been started by autoPlay.
     */
    public boolean visibleToUser;
    private DisplayMetrics displayMetrics;
    /**
     * Set by onPause or onDestroyView when the video was playing, and consumed by the next
     * onResume.
     */
    private boolean resumePending;
    /**
     * Set in onCreateView; autoPlay needs it because the hint can arrive before any view exists.
     */
    private boolean viewCreated;
    /**
     * Marks that autoPlay has started the video once, so later hints and onActivityCreated do not
     * auto-start it again.
     */
    protected boolean videoStarted;
    private AlertDialog sendDialog;
    /**
     * Starts empty. Its size decides whether the send dialog offers the two video options.
     */
    private ArrayList<String> mediaPaths = new ArrayList<>();
    /**
     * Holds the latest permission request from the send dialog so it can be disposed after its
     * result or in onDestroyView.
     */
    private Disposable permissionDisposable;
    /**
     * Id of the viewing record from requestResponseId. It stays null if the request fails, has not
     * returned yet, or its body has no objectId.
     */
    private String responseObjectId;
    private FeedNewFragment feedFragment;
    /**
     * Guards the like button so only one like or unlike request is in flight at a time.
     */
    private boolean likeRequestPending;
    private VideoControlsView videoControls;
    private View rootView;


    /**
     * The post travels in the arguments as a Serializable. feedFragment is set straight on the
     * instance, so it is not restored if the system recreates the fragment; the comment area then
     * takes the parent fragment.
     */
    public static FeedVideoDetailFragment newInstance(PostDetail postDetail, FeedNewFragment feedFragment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_KEY_POST_DETAIL, postDetail);
        FeedVideoDetailFragment fragment = new FeedVideoDetailFragment();
        fragment.feedFragment = feedFragment;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // post stays null without arguments, and onCreateView and bindData dereference it, so
            // callers must go through newInstance.
            post = (PostDetail) bundle.getSerializable(INTENT_KEY_POST_DETAIL);
        }
        displayMetrics = new DisplayMetrics();
        // Assumes the fragment is attached; getActivity() is dereferenced directly.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        context = getActivity();
        currentUserId = UserManager.getInstance().getUserId(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mfeed_fragment_detail_scroll_new_video, container, false);
        // Set before bindViews so a later autoPlay sees the view as ready.
        viewCreated = true;
        bindViews(rootView);
        // Obtains a record id that onDestroyView closes again with the end time
        if (!TextUtils.isEmpty(currentUserId))
            FeedApi.getInstance().requestResponseId(currentUserId, post.getObjectId(), System.currentTimeMillis(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    try {
                        // Any parse failure, including a missing objectId, is swallowed, which
                        // leaves responseObjectId null.
                        JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                        responseObjectId = jsonObject.getString("objectId");
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFail(Throwable e) {

                }
            });
        return rootView;
    }

    private void bindViews(View rootView) {
        authorIcon = rootView.findViewById(R.id.mfeed_video_detail_icon);
        authorNameText = rootView.findViewById(R.id.feed_detail_title);
        contentText = rootView.findViewById(R.id.feed_detail_desc);
        videoView = rootView.findViewById(R.id.PLVideoTextureView);
        // The controls view is built in code and attached to the player. The play/pause button,
        // time view and seek bar below are looked up inside it, not in rootView.
        videoControls = new VideoControlsView(context);
        videoControls.setPlayPauseDrawables(context.getResources().getDrawable(R.mipmap.ic_information_suspended),
                context.getResources().getDrawable(R.mipmap.ic_information_play));
        videoView.setControls(videoControls);
        likeCountText = rootView.findViewById(R.id.mfeed_like);
        likeIcon = rootView.findViewById(R.id.mfeed_like_img);
        likeLayout = rootView.findViewById(R.id.like_layout);
        productLayout = rootView.findViewById(R.id.mfeed_product);
        commentCountText = rootView.findViewById(R.id.mfeed_comment);
        commentLayout = rootView.findViewById(R.id.comment_layout);
        expandText = rootView.findViewById(R.id.feed_content_expand);
        locationLayout = rootView.findViewById(R.id.rl_location);
        locationText = rootView.findViewById(R.id.tv_location);
        contentArea = rootView.findViewById(R.id.feed_content_area);
        rootView.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link points at the post detail page, and a logged-in user's id is
                // appended as uid, e.g. base + "/feed/detail/abc?uid=42".
                String clickUrl = ShareHelper.getBaseUrl(context) + "/feed/detail/" + post.getObjectId();
                if (!TextUtils.isEmpty(currentUserId)) {
                    clickUrl += "?uid=" + currentUserId;
                }
                // Uses the cover of the first video as picture, passing null instead of an empty
                // string. Like setVideoPath, this needs at least one video in the post.
                ShareContent content = new ShareContent.Builder()
                        .title(post.getTitle())
                        .desc(post.getContent())
                        .picUrl(TextUtils.isEmpty(post.getVideos().get(0).getCover()) ? null : post.getVideos().get(0).getCover())
                        .shareUrl(clickUrl)
                        .circleShare(false)
                        .miniProgramPath("")
                        .copyToShare(true)
                        .build();
                ShareHelper.share(context, content);
            }
        });
        playPauseButton = videoControls.findViewById(R.id.exomedia_controls_play_pause_btn);
        playTimeView = videoControls.findViewById(R.id.exomedia_controls_play_time);
        seekBar = videoControls.findViewById(R.id.exomedia_controls_video_seek);
        // Hidden at first; toggleControls shows it with the other playback controls.
        seekBar.setVisibility(View.GONE);
        rightActionArea = rootView.findViewById(R.id.right_action_area);
        rootView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn())
                    return;
                showSendDialog();
            }
        });
        // Must run last, because bindData uses every view bound above, including the controls'
        // play/pause button.
        bindData();

    }

    private void showSendDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.mfeed_dialog_send_feed, null, false);
        // Record and choose video are only offered while mediaPaths is empty; otherwise both rows
        // are hidden. The two picture rows are always hidden.
        if (mediaPaths.size() == 0) {
            view.findViewById(R.id.dialog_take_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RxPermissions emits one Boolean for the combined request, true only if all
                    // four permissions are granted. The subscription is disposed after that single
                    // result whether or not access was granted.
                    permissionDisposable = new RxPermissions((FragmentActivity) context)
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        startActivity(new Intent(context, VideoRecordActivity.class));
                                        // sendDialog is assigned after these listeners are set but
                                        // before the dialog shows, so it is set by the time a row
                                        // can be tapped.
                                        sendDialog.dismiss();
                                    }
                                    if (permissionDisposable != null) {
                                        permissionDisposable.dispose();
                                    }

                                }
                            });

                }
            });
        } else {
            view.findViewById(R.id.dialog_take_video).setVisibility(View.GONE);
        }
        view.findViewById(R.id.dialog_take_pic).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_choose_pic).setVisibility(View.GONE);
        if (mediaPaths.size() == 0) {
            view.findViewById(R.id.dialog_choose_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDisposable = new RxPermissions((FragmentActivity) context)
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        // Opens the selector for a single video without the camera
                                        // option, started from the host activity with request code
                                        // 3, so the result goes to that activity.
                                        MultiImageSelector.create(context).showCamera(false).count(1).origin(null).start((Activity) context, 3);
                                        sendDialog.dismiss();
                                    }
                                    if (permissionDisposable != null) {
                                        permissionDisposable.dispose();
                                    }
                                }
                            });


                }
            });
        } else {
            view.findViewById(R.id.dialog_choose_video).setVisibility(View.GONE);
        }
        sendDialog = new AlertDialog.Builder(context).setView(view).create();
        sendDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumePending ties this branch to onResume. onResume calls videoView.start() only after this
        // branch ran, then clears the flag.
        if (videoView.isPlaying()) {
            videoView.pause();
            resumePending = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePending) {
            videoView.start();
            resumePending = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the hint turned true before the view existed. setUserVisibleHint
        // set visibleToUser but autoPlay did nothing, and this call now starts playback.
        if (getUserVisibleHint() && !videoStarted) {
            autoPlay();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: the hint is true before onCreateView, so visibleToUser becomes true, autoPlay
        // skips because viewCreated is false, and the null videoView check returns. If
        // videoStarted is already true, visibleToUser is set false even when visible.
        if (isVisibleToUser && !videoStarted) {
            visibleToUser = true;
            autoPlay();
        } else {
            visibleToUser = false;
        }
        // The hint can be delivered before onCreateView, when no player exists yet.
        if (videoView == null) {
            return;
        }
        // Once a view exists, each hint change also starts or pauses the player directly, so
        // paging back to this post resumes the video.
        if (isVisibleToUser) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    private void autoPlay() {
        // Needs both a created view and visibility, whichever comes last; videoStarted then blocks
        // further auto-starts.
        if (viewCreated && visibleToUser) {
            videoView.start();
            videoStarted = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the flag here makes the next onResume call videoView.start() on a recreated view.
        if (videoView.isPlaying()) {
            resumePending = true;
        }
        // Drops a permission request still waiting for the user so its callback cannot touch the
        // dialog or start activities after the view is gone.
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
        // Playback is stopped, then the player's resources released. A recreated view binds a
        // fresh VideoView in bindViews.
        videoView.stopPlayback();
        videoView.release();
        // Closes the viewing record opened in onCreateView with the current time as end. Nothing
        // is sent when no id came back.
        if (!TextUtils.isEmpty(responseObjectId))
            FeedApi.getInstance().deleteResponse(responseObjectId, System.currentTimeMillis(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    ToastUtils2.log("success");
                }

                @Override
                public void onFail(Throwable e) {
                    ToastUtils2.log("failed");
                }
            });
    }

    private void bindData() {
        // Asks for a 45 by 45 version of the author icon, cropped to a circle, with the default
        // head image shown while loading and on error.
        ImageLoader2.with(context).load(ImageUrlUtils.getResizedUrl(context, post.getAuthorIcon(), 45, 45))
                .placeholder(R.mipmap.ic_timeline_head).error(R.mipmap.ic_timeline_head)
                .circleCrop().into(authorIcon);
        authorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UserHomeActivity.class).putExtra("user_id", post.getAuthorId()));
            }
        });
        authorNameText.setText(post.getAuthorName());
        contentText.setText(post.getContent());
        // Posted so the check runs after the text has been laid out, when getLayout and
        // getLineCount describe the new text. Before layout getLayout can be null, which counts as
        // no ellipsis.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                int ellipsisCount = contentText.getLayout() == null ? 0 : contentText.getLayout().getEllipsisCount(contentText.getLineCount() - 1);
                // Collapses to two lines with an expand toggle when the text takes more than two
                // lines and either its last line is ellipsized or it differs from the title.
                // Example: a five-line content that is not the title shows the toggle.
                if (contentText.getLineCount() > 2 && (ellipsisCount > 0 || !contentText.getText().toString().equals(post.getTitle()))) {
                    expandText.setVisibility(View.VISIBLE);
                    contentText.setMaxLines(2);
                    ((TextView) expandText).setText(R.string.pro_expand_text);

                } else {
                    expandText.setVisibility(View.GONE);
                }
            }
        });
        expandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips between two lines and a cap of 1000 lines, switching its label
                // between expand and collapse.
                if (TextViewCompat.getMaxLines(contentText) == 2) {
                    contentText.setMaxLines(1000);
                    ((TextView) expandText).setText(R.string.pro_collapse_text);
                } else {
                    contentText.setMaxLines(2);
                    ((TextView) expandText).setText(R.string.pro_expand_text);
                }
            }
        });
        if (TextUtils.isEmpty(post.getAddress())) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(post.getAddress());
            locationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String addressDetail = post.getAddress();
                    PostDetail.Location location = post.getLocation();
                    // Posts without coordinates pass 0.0 for both latitude and longitude.
                    double lat = location == null ? 0.0 : location.getLatitude();
                    double lng = location == null ? 0.0 : location.getLongitude();
                    String city = "";
                    // With a "·" separator the part after the first "·" becomes the city and all
                    // separators are removed from the address. Example: "A·B·C" gives city "B" and
                    // address "ABC". Without a separator city stays empty.
                    if (addressDetail.contains("·")) {
                        String[] addressString = addressDetail.split("·");
                        city = addressString.length > 1 ? addressString[1] : city;
                        addressDetail = addressDetail.replace("·", "");
                    }
                    MapNaviActivity.start(context, city, city, addressDetail, true, lat, lng);
                }
            });
        }

        // The product row stays in its layout state unless the post has a product or a mall
        // product.
        if (post.getMallProduct() != null || post.getProduct() != null) {
            productLayout.setVisibility(View.VISIBLE);
            productLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A product takes precedence over a mall product. It opens through an implicit
                    // intent whose URI scheme comes from the app_id string, with the product id as
                    // a string extra.
                    if (post.getProduct() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("id", String.valueOf(post.getProduct().getId()));
                        intent.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.product.detail")));
                        context.startActivity(intent);
                    } else {
                        ProductNavigator.openProduct(context, String.valueOf(post.getMallProduct().getId()));
                    }
                }
            });
        }
        likeCountText.setText(CountFormatter.format(post.getLikeCount()));
        // Only sets the selected state. Reused views are not reset here, but this fragment binds
        // data once per view.
        if (post.isLike()) {
            likeIcon.setSelected(true);
        }
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn())
                    return;
                // The icon is switched optimistically before the request. On success the stored
                // state flips and the count moves by one, e.g. liked with 10 becomes unliked with
                // 9. On failure the icon is reset from the unchanged stored state.
                ApiCallbacks.ApiCallback<ResponseBody> callback = new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        likeRequestPending = false;
                        if (post.isLike()) {
                            post.setLike(false);
                            post.setLikeCount(post.getLikeCount() - 1);
                        } else {
                            post.setLike(true);
                            post.setLikeCount(post.getLikeCount() + 1);
                        }
                        likeCountText.setText(CountFormatter.format(post.getLikeCount()));
                    }

                    @Override
                    public void onFail(Throwable e) {
                        likeRequestPending = false;
                        ToastUtils2.showToast(context, R.string.mfeed_user_detail_like_failed);
                        if (post.isLike()) {
                            likeIcon.setSelected(true);
                        } else {
                            likeIcon.setSelected(false);
                        }
                    }
                };
                // The callback is built first, but a second tap while a request is pending returns
                // here without sending anything.
                if (likeRequestPending)
                    return;
                likeRequestPending = true;
                if (post.isLike()) {
                    likeIcon.setSelected(false);
                    FeedApi.getInstance().unlike(post.getObjectId(), callback);
                } else {
                    likeIcon.setSelected(true);
                    FeedApi.getInstance().like(post.getObjectId(), callback);
                }
            }
        });

        commentCountText.setText(CountFormatter.format(post.getCommentCount()));
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs feedFragment from newInstance or the parent fragment. The callback
                // refreshes the count after comments change.
                if (feedFragment == null && getParentFragment() instanceof FeedNewFragment) {
                    feedFragment = (FeedNewFragment) getParentFragment();
                }
                if (feedFragment == null) {
                    return;
                }
                // onChanged rereads the count from post, so whatever loadComments changes in that
                // post shows up here.
                feedFragment.loadComments(post, new FeedNewFragment.CommentCallback() {
                    @Override
                    public void onChanged() {
                        commentCountText.setText(CountFormatter.format(post.getCommentCount()));
                    }
                });

            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("=========onCompletion");
                // Restarts on completion, so the video loops until paused or released.
                videoView.restart();
            }
        });
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                ToastUtils2.log("=========onPrepared=====");
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                ToastUtils2.log("=========setOnErrorListener======e:" + e.getMessage());
                // Only logs the error and reports it as not handled.
                return false;
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state toggles on each tap, based on whether the player is currently playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        // Plays the URL of the post's first video. The player is started later by autoPlay, the
        // visibility hint or onResume.
        videoView.setVideoPath(post.getVideos().get(0).getUrl());
        // Taps on the controls area, outside the play/pause button, switch between the controls
        // and the post details.
        videoControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
    }

    // Shows the playback controls, or hides them again and shows the post actions and text
    private void toggleControls() {
        // Returns early when the controls' time view was not found.
        if (playTimeView == null) {
            return;
        }
        if (playTimeView.getVisibility() == View.VISIBLE) {
            playPauseButton.setVisibility(View.GONE);
            playTimeView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            rightActionArea.setVisibility(View.VISIBLE);
            contentArea.setVisibility(View.VISIBLE);
        } else {
            // While the content is expanded, the first tap only collapses it through the expand
            // toggle. Controls appear on the next tap.
            if (((TextView) expandText).getText().equals(getString(R.string.pro_collapse_text))) {
                expandText.performClick();
                return;
            }
            playPauseButton.setVisibility(View.VISIBLE);
            playTimeView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            // The seek bar's thumb drawable is set each time the controls are shown.
            seekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));
            seekBar.invalidate();
            rightActionArea.setVisibility(View.GONE);
            contentArea.setVisibility(View.GONE);
        }
    }

    private boolean ensureLoggedIn() {
        // Reads the user id fresh instead of using currentUserId, so a login made after onCreate
        // is seen. Without a user it opens the login screen and returns false, and callers then
        // stop.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
            LoginNavigator.startLogin(context);
            return false;
        }
        return true;
    }
}
