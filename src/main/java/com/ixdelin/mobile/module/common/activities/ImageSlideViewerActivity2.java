/*
 * Shows a full-screen, swipeable pager of images taken from the launching intent, optionally with
 * a video as the first page. At start-up it picks one of three overlays: a plain counter with a
 * download button, a comment's author, rating and text, or a per-page caption. onCreate reads the
 * extras and picks the mode, and initViews wires the pager, its adapter and a page listener that
 * keeps the counter and caption in step. The adapter builds a new image view for each image page
 * and reuses a single inflated video page, whose player is created on the first play tap. Saving
 * an image first requests storage permission and then writes a JPEG, and the pause, resume and
 * destroy callbacks touch the player only once it exists.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.widget.PlaybackMediaController;
import com.ixdelin.mobile.module.common.widget.SquareImageView;
import com.ixdelin.mobile.module.common.widget.TouchImageView;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ImageSlideViewerActivity2 extends AppCompatActivity {
    /**
     * Shared Glide options for every image page and the video cover: the same drawable shows while
     * loading and on failure, the image is center-cropped, and no load animation runs.
     */
    public static final RequestOptions requestOptions = new RequestOptions()
            .error(CommonResources.ImageResources.def_item_details)
            .placeholder(CommonResources.ImageResources.def_item_details)
            .centerCrop().dontAnimate();
    private ViewPager viewPager;
    /**
     * Image URLs or local paths, one per page; when videoUrl is set, entry 0 is the video's cover
     * rather than a separate image, so the page count stays pics.size().
     */
    private List<String> pics;
    /**
     * A non-empty value turns page 0 into the video page.
     */
    private String videoUrl;
    /**
     * Last size reported by the player; both stay 0 until the first size callback and are passed
     * on to the full-screen player.
     */
    private int videoWidth, videoHeight;
    /**
     * Rotation in degrees from the player's info callback; the size callback reads it to decide
     * whether width and height trade places.
     */
    private int videoRotation = 0;
    /**
     * Captions indexed like pics; in caption mode every page index shown must exist in this list.
     */
    private List<String> texts;
    /**
     * Starting page only; the page listener uses its own parameter, so this is not updated while
     * swiping.
     */
    private int position;
    private TextView contentText;
    private TextView indicatorNumber;

    private Context context;
    //评论图
    private Comment comment;
    private View commentArea;
    private TextView commentNum;
    private TextView commentUsername;
    private TextView commentContent;
    private RatingBar commentRating;
    private RelativeLayout commonLayout;
    private TextView commonNumber;
    private ImageButton commonDownload;
    /**
     * One of the MODE_ constants, fixed in onCreate and read both by the initial overlay setup and
     * by the page listener.
     */
    private int displayMode;
    /**
     * Inflated once and reused each time the adapter rebuilds page 0, so the player inside
     * survives being swiped away and back.
     */
    private View videoLayout;
    /**
     * Null until the first play tap; each lifecycle callback below checks it before touching the
     * player.
     */
    private PLVideoTextureView videoView;
    private PlaybackMediaController mediaController;
    /**
     * Set after the first size callback has resized the player view, so later size reports only
     * update videoWidth and videoHeight.
     */
    private boolean videoSizeApplied;
    private ImageButton playPauseButton;
    /**
     * True only between an onPause that paused running playback and the next onResume that
     * restarts it.
     */
    private boolean wasPlaying;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(CommonResources.LayoutResources.mcommon_activity_detail_image_slide);

        context = this;
        // Extras read: "pics" list, "videos" single URL, "texts" captions, "position" starting
        // page defaulting to 0, and an optional serialized "comment".
        pics = getIntent().getStringArrayListExtra("pics");
        videoUrl = getIntent().getStringExtra("videos");
        texts = getIntent().getStringArrayListExtra("texts");
        position = getIntent().getIntExtra("position", 0);

        // A Comment extra replaces any "pics" list with the comment's own pictures.
        Serializable serializableExtra = getIntent().getSerializableExtra("comment");
        if (serializableExtra != null) {
            comment = (Comment) serializableExtra;
            pics = comment.getPics();
        }

        // Mode precedence: a comment wins, then a non-empty caption list, otherwise the plain
        // counter; with both a comment and texts the mode is MODE_COMMENT and the texts are
        // ignored.
        if (comment != null) {
            displayMode = MODE_COMMENT;
        } else if (texts != null && !texts.isEmpty()) {
            displayMode = MODE_CUSTOM_IMAGE_TXT;
        } else {
            displayMode = MODE_COMMON_IMAGE;
        }
        initViews();
    }

    /**
     * Display modes stored in displayMode; each shows exactly one of the three overlays set up in
     * initViews.
     */
    private static final int MODE_COMMON_IMAGE = 1;
    private static final int MODE_COMMENT = 2;
    private static final int MODE_CUSTOM_IMAGE_TXT = 3;

    private void initViews() {
        viewPager = (ViewPager) findViewById(CommonResources.IdResources.product_detail_view_pager);
        // The adapter is attached before setCurrentItem so the pager knows its page count when it
        // jumps to the starting index.
        viewPager.setAdapter(new SlideImagePagerAdapter());
        viewPager.setCurrentItem(position);
        contentText = (TextView) findViewById(CommonResources.IdResources.content);
        indicatorNumber = (TextView) findViewById(CommonResources.IdResources.indicator_number);
        commentArea = findViewById(CommonResources.IdResources.comment_area);
        commentNum = (TextView) findViewById(CommonResources.IdResources.comment_num);
        commentUsername = (TextView) findViewById(CommonResources.IdResources.comment_username);
        commentContent = (TextView) findViewById(CommonResources.IdResources.comment_content);
        commentRating = (RatingBar) findViewById(CommonResources.IdResources.comment_rating);
        commonLayout = (RelativeLayout) findViewById(CommonResources.IdResources.common_layout);
        commonNumber = (TextView) findViewById(CommonResources.IdResources.common_number);
        commonDownload = (ImageButton) findViewById(CommonResources.IdResources.common_download);

        // All overlays start hidden; the switch below reveals only the one for the current mode.
        commentArea.setVisibility(View.GONE);
        commonLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        indicatorNumber.setVisibility(View.GONE);
        //第一页是视频时隐藏下载按钮
        if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
            commonDownload.setVisibility(View.GONE);
        }
        // The page listener does not fire for the starting page, so its counter and caption are
        // filled here; position 2 of 5 pictures shows "3/5", because position + 1 is added as
        // integers before the string is joined.
        switch (displayMode) {
            case MODE_COMMON_IMAGE:
                commonLayout.setVisibility(View.VISIBLE);
                commonNumber.setText(position + 1 + "/" + pics.size());
                commonDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image pages carry their position as their tag, so this finds the current
                        // one; the video page has no tag, and anything that is not an ImageView is
                        // skipped, so a tap there does nothing.
                        View viewWithTag = viewPager.findViewWithTag(viewPager.getCurrentItem());
                        if (viewWithTag != null) {
                            if (viewWithTag instanceof ImageView) {
                                saveImageWithPermission((ImageView) viewWithTag);
                            }
                        }
                    }
                });
                break;
            case MODE_COMMENT:
                commentArea.setVisibility(View.VISIBLE);
                // The comment's name, rating and text stay the same on every page; only this
                // counter changes while paging.
                commentNum.setText(position + 1 + "/" + pics.size());
                commentUsername.setText(comment.getUserName());
                commentRating.setRating(comment.getScore());
                commentContent.setText(comment.getContent());
                break;
            case MODE_CUSTOM_IMAGE_TXT:
                contentText.setVisibility(View.VISIBLE);
                indicatorNumber.setVisibility(View.VISIBLE);
                indicatorNumber.setText(position + 1 + "/" + pics.size());
                // Requires texts to hold an entry at the starting index.
                contentText.setText(texts.get(position));
                break;
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Download is hidden on the video page and shown again on every other page.
                if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
                    commonDownload.setVisibility(View.GONE);
                } else {
                    commonDownload.setVisibility(View.VISIBLE);
                }
                // Keeps the active overlay's counter, and in caption mode its text, in step with
                // the newly selected page.
                switch (displayMode) {
                    case MODE_COMMON_IMAGE:
                        commonNumber.setText(position + 1 + "/" + pics.size());
                        break;
                    case MODE_COMMENT:
                        commentNum.setText(position + 1 + "/" + pics.size());
                        break;
                    case MODE_CUSTOM_IMAGE_TXT:
                        indicatorNumber.setText(position + 1 + "/" + pics.size());
                        contentText.setText(texts.get(position));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds pages on demand from pics; pages the pager drops are removed through destroyItem.
     */
    public class SlideImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count includes the video page, because its cover occupies pics[0].
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is returned as its own view, so the key object and the view are the same.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imgUrl;
            // Page 0 becomes the video page whenever videoUrl is non-empty.
            if (position == 0 && !TextUtils.isEmpty(videoUrl)) {//如果是视频
                // Inflated only on the first call; later calls reuse the same view, so the
                // listeners below are set again on each rebuild.
                if (videoLayout == null) {
                    videoLayout = LayoutInflater.from(context).inflate(CommonResources.LayoutResources.mcommon_video_cover_and_play_layout, null, false);
                }
                final SquareImageView cover = (SquareImageView) videoLayout.findViewById(CommonResources.IdResources.cover);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String coverUrl = pics.get(position);
                ToastUtils.log("instantiateItem-->" + coverUrl);
                // The cover comes from pics[0] through ImageUrlUtils.buildImageUrl with the shared
                // options.
                Glide.with(context).load(ImageUrlUtils.buildImageUrl(context, coverUrl, -1, 0)).apply(requestOptions).into(cover);

                // Tapping the cover closes the viewer, the same as tapping an image page.
                cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                videoLayout.findViewById(CommonResources.IdResources.cover_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first play tap swaps the cover for the video area and builds the
                        // player with all its listeners; later taps skip this block and only call
                        // start.
                        if (videoView == null) {
                            videoLayout.findViewById(CommonResources.IdResources.video_cover).setVisibility(View.GONE);
                            videoLayout.findViewById(CommonResources.IdResources.video_area).setVisibility(View.VISIBLE);

                            videoView = (PLVideoTextureView) videoLayout.findViewById(CommonResources.IdResources.PLVideoTextureView);
                            videoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_FIT_PARENT);

                            // The controller drives this layout's seek bar and its played-time and
                            // total-time labels.
                            mediaController = new PlaybackMediaController((SeekBar) videoLayout.findViewById(CommonResources.IdResources.mlive_playback_seekbar), (TextView) videoLayout.findViewById(CommonResources.IdResources.mlive_playback_played_time), (TextView) videoLayout.findViewById(CommonResources.IdResources.mlive_playback_time));
                            videoView.setMediaController(mediaController);

                            videoView.setOnCompletionListener(new PLOnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    ToastUtils.debugLog("=========onCompletion");
                                }
                            });

                            // Playback starts on its own once the source is prepared.
                            videoView.setOnPreparedListener(new PLOnPreparedListener() {
                                @Override
                                public void onPrepared(int preparedTime) {
                                    ToastUtils.debugLog("=========onPrepared====" + preparedTime);
                                    videoView.start();
                                }
                            });

                            videoView.setOnInfoListener(new PLOnInfoListener() {
                                @Override
                                public void onInfo(int what, int extra) {
                                    ToastUtils.debugLog("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                                    // Only rotation changes are acted on; the stored rotation
                                    // feeds the size callback and the full-screen intent.
                                    if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                                        ToastUtils.debugLog("=========setOnInfoListener=====i:" + what + "=====i1" + extra);
                                        videoRotation = extra;
                                        if (videoRotation != 0) {
                                            // Counter-rotates the display, so a reported 90
                                            // becomes 270; a rotation of 0 leaves the display as
                                            // it is.
                                            videoView.setDisplayOrientation(360 - videoRotation);
                                        }
                                    }
                                }
                            });
                            videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
                                @Override
                                public void onVideoSizeChanged(int reportedWidth, int reportedHeight) {
                                    ToastUtils.debugLog("=========setOnVideoSizeChangedListener=====i:" + reportedWidth + "=====i1" + reportedHeight);

                                    // Size is recorded on every report, even after the layout is
                                    // fixed, so the full-screen player gets the latest values.
                                    videoWidth = reportedWidth;
                                    videoHeight = reportedHeight;

                                    // Only the first size report resizes the view.
                                    if (videoSizeApplied) {
                                        return;
                                    }

                                    // The target box is the player's current width and the cover's
                                    // height, so the video is fitted into the area the cover used.
                                    int width = videoView.getWidth();
                                    int height = cover.getHeight();

                                    ToastUtils.debugLog("=========setOnVideoSizeChangedListener=====width:" + width + "=====height" + height);
                                    int newWidth = width;
                                    int newHeight = height;
                                    // At 90 or 270 degrees the stored frame is turned, so its
                                    // width and height trade places in the fit; with a 1080x1080
                                    // box and 1920x1080 at 90, 1080*1080 < 1920*1080, so newWidth
                                    // = 1166400/1920 = 607 and the height stays 1080.
                                    if (videoRotation % 180 != 0) {
                                        int widthHeight = reportedHeight * height;
                                        int heightWidth = reportedWidth * width;
                                        if (widthHeight > heightWidth)
                                            newHeight = heightWidth / reportedHeight;
                                        else
                                            newWidth = widthHeight / reportedWidth;
                                    } else {
                                        // Unrotated aspect fit by cross-multiplying instead of
                                        // dividing ratios, shrinking the side that would overflow;
                                        // with a 1080x1080 box and 1920x1080 video, 1920*1080 >
                                        // 1080*1080, so newHeight = 1166400/1920 = 607 after
                                        // integer division and the width stays 1080.
                                        int widthHeight = reportedWidth * height;
                                        int heightWidth = reportedHeight * width;
                                        if (widthHeight > heightWidth)
                                            newHeight = heightWidth / reportedWidth;
                                        else
                                            newWidth = widthHeight / reportedHeight;
                                    }

                                    // The cast requires the player's parent in this layout to be a
                                    // RelativeLayout.
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                                    layoutParams.width = newWidth;
                                    layoutParams.height = newHeight;
                                    videoView.setLayoutParams(layoutParams);

                                    ToastUtils.debugLog("=========setOnVideoSizeChangedListener=====newWidth:" + newWidth + "=====newHeight" + newHeight);

                                    videoSizeApplied = true;
                                }
                            });
                            videoView.setOnErrorListener(new PLOnErrorListener() {
                                @Override
                                public boolean onError(int errorCode) {
                                    ToastUtils.debugLog("=========setOnErrorListener======i:" + errorCode);
                                    // Codes -5, -4 and -2 restart playback by stopping and
                                    // starting again, -3 is ignored, and any other code shows the
                                    // unsupported-video toast.
                                    switch (errorCode) {
                                        case -5:
                                        case -4:
                                        case -2:
                                            videoView.stopPlayback();
                                            videoView.start();
                                            break;
                                        case -3:
                                            break;
                                        default:
                                            ToastUtils.showToast(ImageSlideViewerActivity2.this, CommonResources.StringRes.video_not_support);
                                            break;
                                    }
                                    return false;
                                }
                            });
                            playPauseButton = (ImageButton) videoLayout.findViewById(CommonResources.IdResources.mlive_playback_pause);
                            playPauseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Toggles playback and swaps the icon: a paused video shows
                                    // the play icon, and a running one shows the suspend icon.
                                    if (videoView.isPlaying()) {
                                        videoView.pause();
                                        playPauseButton.setImageResource(CommonResources.ImageResources.ic_live_play);
                                    } else {
                                        videoView.start();
                                        playPauseButton.setImageResource(CommonResources.ImageResources.ic_live_suspend);
                                    }
                                }
                            });
                            videoLayout.findViewById(CommonResources.IdResources.mlive_playback_zoomOut).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hands the clip to the full-screen player with the current
                                    // position and the size and rotation captured above; the size
                                    // extras are still 0 if no size report has arrived yet.
                                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                                    intent.putExtra("video_url", videoUrl);
                                    intent.putExtra("back_point", videoView.getCurrentPosition());

                                    intent.putExtra("video_width", videoWidth);
                                    intent.putExtra("video_height", videoHeight);
                                    intent.putExtra("video_rotation", videoRotation);

                                    context.startActivity(intent);
                                }
                            });
                            videoView.setVideoPath(videoUrl);
                        }
                        // Runs on every play tap; on the first tap it follows setVideoPath, and
                        // the prepared listener starts playback again once the source is ready.
                        videoView.start();
                    }
                });
                // The same videoLayout is added back each time page 0 is rebuilt; destroyItem has
                // removed it from the container before that.
                container.addView(videoLayout);
                return videoLayout;
            } else {
                // Each image page is a new view, unlike the reused video page.
                TouchImageView imageView = new TouchImageView(context);
                // The tag stays cleared during setup and is set to the position at the end, which
                // is what the download button looks up.
                imageView.setTag(null);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A long press offers a one-item dialog; choosing it saves this page's image after
                // the permission request.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(ImageSlideViewerActivity2.this)
                                .setItems(new String[]{
                                        getString(CommonResources.StringRes.dialog_save_photo)
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveImageWithPermission(imageView);
                                    }
                                }).show();
                        return true;
                    }
                });
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imgUrl = pics.get(position);

                if (imgUrl == null || !imgUrl.startsWith("/")) {
                    ToastUtils.debugLog("UrlCheckUtil.checkUrl(imgUrl-->" + ImageUrlUtils.formatUrl(imgUrl));
                    Glide.with(context).load(ImageUrlUtils.getImageUrl(imgUrl)).apply(requestOptions).into(imageView);
                } else if (imgUrl.startsWith("//csqn")) {
                    imgUrl = "http:" + imgUrl;
                    Glide.with(context).load(imgUrl).apply(requestOptions).into(imageView);
                } else {
                    File file = new File(imgUrl);
                    Glide.with(context).load(file).apply(requestOptions).into(imageView);
                }

                // A single tap closes the viewer.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                imageView.setTag(position);
                container.addView(imageView);
                return imageView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the reused video page and its player stay referenced by the
            // fields.
            container.removeView((View) object);
        }
    }

    /**
     * Writes the shown bitmap as a JPEG at quality 85 under DCIM/Ixdelin, with a random UUID name
     * so saves never overwrite each other.
     */
    private void saveImage(ImageView imageView) {
        String fileName = UUID.randomUUID().toString();
        // The folder sits under the shared external storage root, which is why storage permissions
        // are requested before this runs.
        String storePath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM + "/Ixdelin";
        File appDir = new File(storePath);
        // Creates the folder and any missing parents on the first save.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        File file = new File(appDir, fileName + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Only a BitmapDrawable can be saved. Any other drawable throws here, and nothing is
            // saved.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // 85 is the JPEG quality on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            ToastUtils.debugLog("saveImage failed: " + e);
            file.delete();
            return;
        }
        //设置刷新
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        // The success toast is shown only after the file has been written and handed to the media
        // scanner, so gallery apps can list it.
        ToastUtils.showToast(this, getString(CommonResources.StringRes.dialog_save_success));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is nothing to resume before the first play tap.
        if (videoView == null) {
            return;
        }
        // Resumes only what onPause paused, so a video the user paused stays paused.
        if (wasPlaying) {
            videoView.start();
            wasPlaying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView == null) {
            return;
        }
        // Records that playback was running so onResume can restart it.
        if (videoView.isPlaying()) {
            videoView.pause();
            wasPlaying = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player exists only after the first play tap, and it is stopped when the activity is
        // destroyed.
        if (videoView == null) {
            return;
        }
        if (videoView != null)
            videoView.stopPlayback();
    }

    @SuppressLint("CheckResult")
    public void saveImageWithPermission(final ImageView imageView) {
        // Asks for read and write storage together; RxPermissions emits one Boolean that is true
        // only if every requested permission is granted, and a denial saves nothing.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted)
                    saveImage(imageView);
            }
        });
    }
}
