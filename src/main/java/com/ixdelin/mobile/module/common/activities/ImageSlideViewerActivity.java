/*
 * Shows a full-screen pager of images passed in the launching Intent. Page 0 can instead be a
 * video cover that starts inline playback when tapped, and a caption area shows either comment
 * details, a per-page text or a plain "n/total" counter. onCreate reads the extras and picks
 * contentType, and initViews wires the pager, SlideAdapter and a page listener that keeps the
 * counter and caption in step with the current page. Tapping an image closes the screen, while a
 * long-press or the download button requests storage permissions and then saves the shown bitmap
 * as a JPEG. The lifecycle callbacks pause, resume and release the lazily created video player,
 * and on API 26 translucent windows two reflection helpers keep a fixed orientation from being
 * applied.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.video.PlaybackController;
import com.ixdelin.mobile.module.common.utils.video.VideoPlayer;
import com.ixdelin.mobile.module.common.widget.SquareImageView;
import com.ixdelin.mobile.module.common.widget.TouchImageView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Reads pics, texts, videoUrl, position and comment from the Intent extras, and keeps every view
 * and player reference in fields so the adapter and listeners can share them.
 */
public class ImageSlideViewerActivity extends AppCompatActivity {

    private Context context;
    private ViewPager viewPager;
    /**
     * Image URLs or file paths, one per page; its size is the page count used by the adapter and
     * every "n/total" counter.
     */
    private List<String> pics;
    /**
     * Per-page captions, used only when contentType is 3 and looked up by page index, so it needs
     * an entry for each page that can be selected.
     */
    private List<String> texts;
    /**
     * When non-empty, page 0 becomes the video cover page and the download button is hidden while
     * that page is shown.
     */
    private String videoUrl;
    /**
     * Starting page index from the "position" extra, defaulting to 0; it is also used for the
     * first counter text.
     */
    private int position;
    /**
     * Error and placeholder both use the default detail drawable, with centre crop and no fade
     * animation.
     */
    public static final RequestOptions defaultOptions = new RequestOptions()
            .error(CommonResources.DrawableResources.def_item_details)
            .placeholder(CommonResources.DrawableResources.def_item_details).centerCrop().dontAnimate();
    private Comment comment;
    private View commentArea;
    private TextView commentNumText;
    private TextView commentUserText;
    private TextView commentContentText;
    private RatingBar commentRating;
    private TextView contentText;
    private TextView indicatorText;
    private RelativeLayout commonLayout;
    private TextView commonNumberText;
    private ImageButton downloadButton;
    /**
     * Chosen once in onCreate, with a comment extra taking precedence over texts.
     */
    private int contentType;//1:不显示文字;2:显示评论信息;3:显示文字描述;
    private PlayerView playerView;
    /**
     * Created only on the first tap of the play button; the lifecycle methods check it for null
     * because it stays null if the video is never started.
     */
    VideoPlayer player;
    private View videoCoverView;
    private Player.EventListener playerListener;
    /**
     * Set by onPause only when it had to pause a playing video, so onResume restarts just that
     * case and not a video the user paused.
     */
    private boolean resumePending;//恢复播放标识
    /**
     * These three values are passed as extras to the full-screen player; videoRotation starts at
     * 0.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoRotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // android8.0下透明Activity重置屏幕方向
        if (Build.VERSION.SDK_INT == 26 && isTranslucent()) {
            boolean result = resetScreenOrientation();
            DebugLog.debug("onCreate fixOrientation when Oreo, result = " + result);
        }

        super.onCreate(savedInstanceState);
        // Lets the pager content draw under the status bar.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(CommonResources.LayoutResources.mcommon_activity_detail_image_slide);
        context = this;
        pics = getIntent().getStringArrayListExtra("pics");
        // The "videos" extra holds a single URL string, not a list.
        videoUrl = getIntent().getStringExtra("videos");
        texts = getIntent().getStringArrayListExtra("texts");
        position = getIntent().getIntExtra("position", 0);
        Serializable commentSerializer = getIntent().getSerializableExtra("comment");
        // A comment extra replaces pics with the comment's own pictures, so any "pics" extra is
        // ignored in that case.
        if (commentSerializer != null) {
            comment = (Comment) commentSerializer;
            pics = comment.getPics();
        }

        // Example: with a comment and a non-empty texts list, contentType is still 2, because the
        // comment check comes first.
        if (comment != null) {
            contentType = 2;
        } else {
            if (texts != null && !texts.isEmpty()) {
                contentType = 3;
            } else {
                contentType = 1;
            }
        }

        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(CommonResources.IdResources.product_detail_view_pager);
        // The adapter is set before setCurrentItem so the index is valid; with 5 pictures and
        // position 3, the fourth page is shown first.
        viewPager.setAdapter(new SlideAdapter());

        viewPager.setCurrentItem(position);

        contentText = (TextView) findViewById(CommonResources.IdResources.content);
        indicatorText = (TextView) findViewById(CommonResources.IdResources.indicator_number);

        commentArea = findViewById(CommonResources.IdResources.comment_area);
        commentNumText = (TextView) findViewById(CommonResources.IdResources.comment_num);
        commentUserText = (TextView) findViewById(CommonResources.IdResources.comment_username);
        commentContentText = (TextView) findViewById(CommonResources.IdResources.comment_content);
        commentRating = (RatingBar) findViewById(CommonResources.IdResources.comment_rating);

        commonLayout = (RelativeLayout) findViewById(CommonResources.IdResources.common_layout);
        commonNumberText = (TextView) findViewById(CommonResources.IdResources.common_number);
        downloadButton = (ImageButton) findViewById(CommonResources.IdResources.common_download);

        // All caption areas start hidden, so the switch below only has to reveal the one that
        // matches contentType.
        commentArea.setVisibility(View.GONE);
        commonLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        indicatorText.setVisibility(View.GONE);

        // This covers the starting page only; onPageSelected repeats the same check for each later
        // page.
        if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
            downloadButton.setVisibility(View.GONE);
        }
        switch (contentType) {
            case 1:
                commonLayout.setVisibility(View.VISIBLE);
                // Example: position 0 with 4 pictures shows "1/4".
                commonNumberText.setText((position + 1) + "/" + pics.size());
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only image pages carry an Integer tag equal to their index, so the video
                        // cover page is never found here and nothing is saved for it.
                        View currentPage = viewPager.findViewWithTag(viewPager.getCurrentItem());
                        if (currentPage != null && currentPage instanceof ImageView) {
                            requestSaveImage((ImageView) currentPage);
                        }
                    }
                });
                break;
            case 2:
                commentArea.setVisibility(View.VISIBLE);
                commentNumText.setText((position + 1) + "/" + pics.size());

                // Anonymous comments show the user name passed through StringFormatter.anonymize
                // instead of the raw name.
                if (comment.isAnonymous()) {
                    commentUserText.setText(StringFormatter.anonymize(comment.getUserName()));
                } else {
                    commentUserText.setText(comment.getUserName());
                }

                commentRating.setRating(comment.getScore());
                commentContentText.setText(comment.getContent());
                break;
            case 3:
                contentText.setVisibility(View.VISIBLE);
                indicatorText.setVisibility(View.VISIBLE);
                indicatorText.setText((position + 1) + "/" + pics.size());
                // The caption comes from the same index as the picture, so texts must have at
                // least position + 1 entries.
                contentText.setText(texts.get(position));
                break;
        }
        // Each selection recomputes the download button visibility and updates only the counter
        // that belongs to the current contentType.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (i == 0 && !TextUtils.isEmpty(videoUrl)) {
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }
                switch (contentType) {
                    case 1:
                        commonNumberText.setText((i + 1) + "/" + pics.size());
                        break;
                    case 2:
                        commentNumText.setText((i + 1) + "/" + pics.size());
                        break;
                    case 3:
                        indicatorText.setText((i + 1) + "/" + pics.size());
                        contentText.setText(texts.get(i));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Creates one page per entry in pics; page 0 reuses the single videoCoverView when a video URL
     * is present, and every other page gets a new zoomable image view.
     */
    public class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0 && !TextUtils.isEmpty(videoUrl)) {
                // The cover view is inflated once and kept in a field, so the player and its state
                // survive when the pager destroys and recreates page 0; destroyItem only detaches
                // it.
                if (videoCoverView == null) {
                    videoCoverView = LayoutInflater.from(context).inflate(CommonResources.LayoutResources.mcommon_exo_video_cover_and_play_layout, null, false);
                }
                SquareImageView imageView = videoCoverView.findViewById(CommonResources.IdResources.cover);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageUrl = pics.get(position);
                // The cover image is pics.get(0), passed through ImageUrlUtils.buildImageUrl, with
                // the default drawable as placeholder and error image.
                ImageLoader2.with(context)
                        .load(ImageUrlUtils.buildImageUrl(context, imageUrl, -1, 0))
                        .placeholder(CommonResources.DrawableResources.def_item_details)
                        .error(CommonResources.DrawableResources.def_item_details)
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                videoCoverView.findViewById(CommonResources.IdResources.cover_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first tap hides the cover, shows the video area, builds the player
                        // and attaches the listener; later taps skip the setup and only call play
                        // again.
                        if (playerView == null || player == null) {
                            videoCoverView.findViewById(CommonResources.IdResources.video_cover).setVisibility(View.GONE);
                            videoCoverView.findViewById(CommonResources.IdResources.video_area).setVisibility(View.VISIBLE);

                            final ProgressBar progressBar = videoCoverView.findViewById(CommonResources.IdResources.video_progress_bar);
                            playerView =  videoCoverView.findViewById(CommonResources.IdResources.videoview);
                            player = new VideoPlayer(context);
                            playerView.setPlayer(player.getPlayer());
                            playerListener = new Player.EventListener() {
                                @Override
                                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                    ToastUtils2.debugToast("playWhenReady-->" + playWhenReady + "playbackState-->" + playbackState);
                                    // While playWhenReady is true, the spinner is hidden once the
                                    // player reports the ready state; when it is false, the shared
                                    // PlaybackController is marked as paused.
                                    if (playWhenReady) {
                                        switch (playbackState) {
                                            case 3://准备就绪
                                                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                                break;
                                        }

                                    } else {
                                        PlaybackController.getInstance().setPaused(true);
                                    }
                                }

                                @Override
                                public void onPlayerError(ExoPlaybackException error) {
                                    ToastUtils2.debugToast(error.getMessage());
                                    ToastUtils2.showToast(context, "视频加载失败！");
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }

                            };
                            // Opens the full-screen player at the current playback position so it
                            // can continue from the same point; this activity's onPause then
                            // pauses the inline player.
                            playerView.findViewById(CommonResources.IdResources.mlive_playback_zoomOut).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ExoVideoPlayerActivity.class);
                                    intent.putExtra("video_url", videoUrl);
                                    intent.putExtra("back_point", player.getCurrentPosition());
                                    intent.putExtra("video_width", videoWidth);
                                    intent.putExtra("video_height", videoHeight);
                                    intent.putExtra("video_rotation", videoRotation);
                                    context.startActivity(intent);
                                }
                            });
                            player.addListener(playerListener);
                        }
                        player.play(videoUrl);
                    }
                });
                container.addView(videoCoverView);
                return videoCoverView;
            } else {
                // The tag equals the page index, which is how the download button finds the
                // current page with findViewWithTag.
                TouchImageView imageView = new TouchImageView(context);
                imageView.setTag(position);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View imageView) {
                        new AlertDialog.Builder(ImageSlideViewerActivity.this).setItems(new String[]{getString(CommonResources.StringRes.dialog_save_photo)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestSaveImage((ImageView) imageView);
                            }
                        }).show();
                        return true;
                    }
                });
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                String imageUrl = pics.get(position);
                // Picks the source: a path starting with "//csqn" gets an "http:" scheme
                // prepended, any other leading "/" is read as a local file (for example
                // "/storage/a.jpg"), and everything else goes through ImageUrlUtils.getFullUrl.
                if (imageUrl != null && imageUrl.startsWith("/")) {
                    if (imageUrl.startsWith("//csqn")) {
                        ImageLoader2.with(context)
                                .load("http:" + imageUrl)
                                .error(CommonResources.DrawableResources.def_item_details)
                                .placeholder(CommonResources.DrawableResources.def_item_details)
                                .into(imageView);
                    } else {
                        ImageLoader2.with(context)
                                .load(new File(imageUrl))
                                .error(CommonResources.DrawableResources.def_item_details)
                                .placeholder(CommonResources.DrawableResources.def_item_details)
                                .into(imageView);
                    }
                } else {
                    ImageLoader2.with(context)
                            .load(ImageUrlUtils.getFullUrl(imageUrl))
                            .error(CommonResources.DrawableResources.def_item_details)
                            .placeholder(CommonResources.DrawableResources.def_item_details)
                            .into(imageView);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This only detaches the view; the cached videoCoverView and its player remain in
            // their fields.
            container.removeView((View) object);
        }
    }

    /**
     * Writes the drawable as a JPEG at quality 85 to a file named with a random UUID in a DCIM
     * subfolder of external storage. Any failure, including a drawable that is not a
     * BitmapDrawable, lands in the catch, which deletes the partial file and shows the failure
     * toast.
     */
    private void saveImage(final ImageView imageView) {
        String name = UUID.randomUUID().toString();
        String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/Ixdelin";
        File file = new File(path);
        file.mkdirs();
        file = new File(path, name + ".jpg");
        try (OutputStream stream = new FileOutputStream(file)) {
            BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();
            d.getBitmap().compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
            file.delete();
            ToastUtils2.showToast(this, getString(CommonResources.StringRes.dialog_save_failed));
            return;
        }
        // The media scan runs only after a successful write, so gallery apps can list the new
        // file.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        ToastUtils2.showToast(this, getString(CommonResources.StringRes.dialog_save_success));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerView and player are assigned together on the first play tap, so a non-null
        // playerView means the player exists.
        if (playerView == null) {
            return;
        }
        //恢复视频播放
        if (resumePending) {
            // Resumes only a video that onPause paused and that is still paused, then clears the
            // flag.
            if (player.isPaused()) {
                player.resume();
                resumePending = true;
            }
            resumePending = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player == null) {
            return;
        }
        // Pausing only a playing video leaves resumePending false for one the user had already
        // paused, so onResume will not restart it.
        if (!player.isPaused()) {//mPlayer不为空，并且是播放状态
            player.pause();
            resumePending = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player == null) {
            return;
        }
        // Frees the player when the activity ends; nothing is done if playback was never started.
        player.release();
    }

    @SuppressLint("CheckResult")
    public void requestSaveImage(ImageView vPhoto) {
        RxPermissions rxPermissions = new RxPermissions(ImageSlideViewerActivity.this);
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            saveImage(vPhoto);
                        }
                    }
                });
    }

    /*
     * android8.0下透明Activity不设置屏幕方向
     * */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Drops orientation requests on API 26 translucent windows, matching the reset done in
        // onCreate; every other case goes to the normal implementation.
        if (Build.VERSION.SDK_INT == 26 && isTranslucent()) {
            DebugLog.debug("avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Reads the internal Window styleable attribute ids by reflection, resolves them against this
     * activity's theme, and calls the hidden ActivityInfo.isTranslucentOrFloating. Any reflection
     * failure is logged and the method returns false, so neither orientation workaround applies.
     */
    private boolean isTranslucent() {
        boolean isTranslucent = false;
        try {
            Class clazz = Class.forName("com.android.internal.R$styleable");
            Field field = clazz.getField("Window");
            int windowId[] = (int[]) field.get(null);
            TypedArray typedArray = obtainStyledAttributes(windowId);
            Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            isTranslucent = (boolean) isTranslucentOrFloating.invoke(null, typedArray);
            typedArray.recycle();
            isTranslucentOrFloating.setAccessible(false);
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }
        return isTranslucent;
    }

    /**
     * Sets screenOrientation to SCREEN_ORIENTATION_UNSPECIFIED in Activity's private
     * mActivityInfo, returning true on success and false if the field cannot be read or written.
     */
    private boolean resetScreenOrientation() {
        try {
            Field screenOrientationField = Activity.class.getDeclaredField("mActivityInfo");
            screenOrientationField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) screenOrientationField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            screenOrientationField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
