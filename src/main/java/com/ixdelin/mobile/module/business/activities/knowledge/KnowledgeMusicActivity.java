/*
 * Runs the screen for one audio chapter. The chapter comes either from the launching intent or,
 * when the screen is reopened from the playback service, from the shared PlaybackController. It is
 * shown through the inherited loadChapter/showChapter flow, and playback is requested by posting a
 * DoStartEvent. The player reports position, duration, buffering and state back through the
 * PlayerListener callbacks, which update the time bar and labels and keep the latest position in a
 * field. Most ways of leaving a chapter save a ChapterEntity with that position. When a purchased
 * chapter is shown again, its newest saved record is queued so the first ready state seeks back to
 * it.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.fragments.knowledge.ChapterListFragment;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.business.utils.BusinessUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.playback.PlaybackController;
import com.ixdelin.mobile.module.common.utils.cache.community.CommunityCache;
import com.ixdelin.mobile.module.common.utils.player.PlayerManager;
import com.ixdelin.mobile.module.common.models.DoStartEvent;
import com.ixdelin.mobile.module.common.models.ShowWindowEvent;
import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;
import com.ixdelin.mobile.module.common.services.ExoPlayerService;
import com.ixdelin.mobile.module.reverse.ReserveResources;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KnowledgeMusicActivity extends KnowledgeChapterActivity implements View.OnClickListener, ExoPlayerService.PlayerListener {
    /**
     * Set by checkComeFrom and cleared in onStop, so onResume reloads the chapter after a new
     * intent but not after simply returning from the background.
     */
    private boolean loadOnResume;
    /**
     * True when the intent carried the come_from_service extra; onResume then loads the
     * controller's current chapter and clears the flag.
     */
    private boolean fromService;
    private ImageView coverImage;
    private TextView endTimeView;

    /**
     * Purchase flag read from the intent. It decides whether a stored position is restored and
     * whether any chapter in the list may be opened.
     */
    private boolean haveBuy;
    private TextView startTimeView;
    private DefaultTimeBar timeBar;
    /**
     * Login state captured in checkComeFrom; the chapter list uses it to pick which dialog a
     * locked chapter shows.
     */
    private boolean signedIn;
    private TextView musicListButton;


    private ImageView previousButton;
    /**
     * Newest stored progress record for the shown chapter. It is consumed at the first ready state
     * with playWhenReady and then nulled.
     */
    private ChapterEntity pendingChapter;


    /**
     * Set only when the user starts playback with the switch button; onStop saves progress only
     * when it is set.
     */
    private boolean manuallyPlayed;
    /**
     * Last position pushed by updatePosition; the saved progress records use it as their
     * numerator.
     */
    private long position;
    /**
     * Gates the one-time seek to pendingChapter. It starts true, is cleared after the seek, and is
     * set again whenever showChapter finds a stored record.
     */
    private boolean restorePosition = true;
    private ImageView nextButton;

    private ImageView audioSwitch;
    private ImageView shareButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils2.debug("onCreate");
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_knowledge_music);
        // The controller is initialised before init and checkComeFrom, because checkComeFrom reads
        // the controller's product and chapter ids.
        PlaybackController.getInstance().init(getApplicationContext());
        init();
        // Must run before initViews. If it calls finish(), the rest of onCreate still runs, so
        // initViews is still reached.
        checkComeFrom(getIntent());
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ToastUtils2.debug("onNewIntent");
        // Replacing the intent lets later getIntent calls see the new extras. checkComeFrom then
        // sets loadOnResume again, so the following onResume reloads.
        setIntent(intent);
        checkComeFrom(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ToastUtils2.debug("onStart");
        // Paired with setForeground(false) in onPause, so the controller knows whether this screen
        // is visible.
        PlaybackController.getInstance().setForeground(true);
        // When bindActivity returns true and the controller is not idle, the player is restarted
        // 400 ms later through a Handler post instead of immediately.
        if (PlayerManager.getInstance().bindActivity(this) && !PlaybackController.getInstance().isIdle()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.getInstance().getPlayer().start();
                }
            }, 400);
        }
    }

    @Override
    public void onBackPressed() {
        // Same condition as onStart. It posts a ShowWindowEvent for subscribers; otherwise it
        // resumes a stopped player. In every branch super.onBackPressed then closes the screen.
        if (PlayerManager.getInstance().bindActivity(this) && !PlaybackController.getInstance().isIdle()) {
            EventBus.getDefault().post(new ShowWindowEvent());
        } else if (!PlayerManager.getInstance().getPlayer().isPlaying())
            PlayerManager.getInstance().getPlayer().start();
        super.onBackPressed();

    }

    @Override
    protected void onPause() {
        ToastUtils2.debug("onPause");
        PlaybackController.getInstance().setForeground(false);
        super.onPause();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        ToastUtils2.debug("onResume");
        super.onResume();
        // Marks the business layer as resumed before any reload below.
        BusinessUtils.getInstance().setResumed(true);
        // The activity is bound to the player here only while the community cache is empty;
        // onStart binds it in every case.
        if (CommunityCache.getInstance(this).isCacheEmpty()) {
            PlayerManager.getInstance().bindActivity(this);
        }
        // Resets the switch icon when nothing is playing; onPlayerStateChanged changes it again
        // once the player reports a state.
        if (!PlaybackController.getInstance().isPlaying()) {
            audioSwitch.setImageResource(BusinessResource.DrawableIds.ic_knowledge_audio_play);
        }
        if (fromService) {
            // Loads whichever chapter the controller holds, because checkComeFrom gave the local
            // chapter only an id.
            loadChapter(PlaybackController.getInstance().getChapterId());
            fromService = false;
        } else {
            // When nothing is playing and the controller is on a different chapter than the one
            // shown, that other chapter's state is saved as a type 2 record. The progress divides
            // the window index times 0.1 by the shown chapter's duration. A zero duration gives 0,
            // because the int cast of a float division by zero would otherwise saturate.
            if (!PlaybackController.getInstance().isPlaying())
                if (!chapter.getId().equals(PlaybackController.getInstance().getChapterId())) {
                    ChapterEntity chapterEntity = new ChapterEntity.Builder().setProductId(productId)
                            .setChapterId(PlaybackController.getInstance().getChapterId())
                            .setChapterType(2)
                            .setProgress(chapter.getDuration() == 0 ? 0 : (int) (PlaybackController.getInstance().getWindowIndex() * 0.1f / chapter.getDuration()))
                            .setWindowIndex(PlaybackController.getInstance().getWindowIndex())
                            .setUrl(PlaybackController.getInstance().getUrl())
                            .create();
                    ToastUtils2.debug("chapterEntity-->" + chapterEntity.toString());
                    DaoManagerHelper.getManager().addChapter(chapterEntity);
                }

            // Only true after onCreate or onNewIntent, since onStop clears it.
            if (loadOnResume) {
                loadChapter(chapter.getId());
            }
        }
    }

    @Override
    public void showChapter() {
        super.showChapter();
        // Loads a 200 by 200 thumbnail of the audio icon, using the same drawable as both the
        // placeholder and the error image.
        ImageLoader2.with(this)
                .load(ImageUrlUtils.getThumbnailUrl(this, chapter.getAudioIcon(), 200, 200))
                .cacheable(true)
                .placeholder(BusinessResource.DrawableIds.def_item_details)
                .error(BusinessResource.DrawableIds.def_item_details)
                .into(coverImage);

        ToastUtils2.debug(chapter.toString());
        // Chapters without audio content skip all playback handling and only update the controller
        // ids and buttons.
        if (chapter.getAudioContents() != null && chapter.getAudioContents().size() > 0) {
            String chapterId = PlaybackController.getInstance().getChapterId();
            // If the controller is already on this chapter and paused, playback is not restarted;
            // only the icon is reset.
            if (!PlaybackController.getInstance().isPlaying() && chapter.getId().equals(chapterId)) {
                audioSwitch.setImageResource(BusinessResource.DrawableIds.ic_knowledge_audio_play);
            } else {
                // For purchased chapters the last element of the query result is taken as the
                // newest record. It is held until the player reports ready, because seeking
                // earlier would hit the previous stream.
                if (haveBuy) {
                    showLoading();
                    List<ChapterEntity> chapterEntities = DaoManagerHelper.getManager().queryChapter(chapter.getId());
                    if (chapterEntities != null && chapterEntities.size() > 0) {
                        restorePosition = true;
                        pendingChapter = chapterEntities.get(chapterEntities.size() - 1);
                        ToastUtils2.info(pendingChapter.toString());

                    }
                }
                // Only the first audio content entry's URL is played; the icon and duration travel
                // with it to whichever subscriber starts playback.
                DoStartEvent doStartEvent = new DoStartEvent(chapter.getAudioIcon(), chapter.getAudioContents().get(0).getUrl(), chapter.getDuration());
                EventBus.getDefault().post(doStartEvent);

            }


        }

        // The ids are stored after the check above, so the next showChapter compares against this
        // chapter.
        PlaybackController.getInstance().setChapterId(chapter.getId());
        PlaybackController.getInstance().setProductId(productId);
        updateNavButtons();

    }


    private void checkComeFrom(Intent intent) {
        ToastUtils2.debug("checkComeFrom");
        loadOnResume = true;
        signedIn = UserManager.getInstance().isLogin(this);

        // Three cases: a service relaunch takes ids from the controller, a serialized chapter
        // extra is used directly, and any other intent finishes the screen.
        if (intent.getExtras() != null && intent.getExtras().containsKey("come_from_service")) {
            fromService = true;
            productId = PlaybackController.getInstance().getProductId();
            // The chapter holds only an id here; the full data arrives when onResume calls
            // loadChapter.
            chapter = new Chapter();
            chapter.setId(PlaybackController.getInstance().getChapterId());
        } else if (intent.getSerializableExtra("chapter") != null) {
            chapter = (Chapter) intent.getSerializableExtra("chapter");
            haveBuy = intent.getBooleanExtra("have_buy", false);
            // The purchase flag is mirrored into the controller so other users of the singleton
            // see it.
            PlaybackController.getInstance().setHaveBuy(haveBuy);
        } else {
            finish();
        }
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(BusinessResource.ViewIds.iv_cover);
        startTimeView = (TextView) findViewById(BusinessResource.ViewIds.tv_start_time);
        endTimeView = (TextView) findViewById(BusinessResource.ViewIds.tv_end_time);
        musicListButton = (TextView) findViewById(BusinessResource.ViewIds.btn_to_music_list);
        timeBar = (DefaultTimeBar) findViewById(BusinessResource.ViewIds.exo_progress);
        previousButton = (ImageView) findViewById(BusinessResource.ViewIds.iv_music_previous);
        nextButton = (ImageView) findViewById(BusinessResource.ViewIds.iv_music_next);
        audioSwitch = (ImageView) findViewById(BusinessResource.ViewIds.iv_audio_switch);
        audioSwitch.setOnClickListener(this);
        musicListButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Dragging seeks on every move event rather than at release. Scrub start only updates the
        // start label, and scrub stop only logs.
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar bar, long position) {
                startTimeView.setText(Util.getStringForTime(PlaybackController.getInstance().getFormatBuilder(), PlaybackController.getInstance().getFormatter(), position));
            }

            @Override
            public void onScrubMove(TimeBar bar, long position) {
                ToastUtils2.debug("timebar-->" + position);
                PlaybackController.getInstance().seekTo(position);
            }

            @Override
            public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                ToastUtils2.debug("timebar--stop-->" + position);
            }
        });

        // Registers this screen as the progress listener when a player already exists;
        // updateProgress pushes the current values at once so the bar is not blank.
        if (PlayerManager.getInstance().getPlayer() != null) {
            PlayerManager.getInstance().getPlayer().setOnProgressLis(this).updateProgress();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Saves progress only if the user started playback here and it is still playing, using the
        // last reported position and the chapter's duration.
        if (chapter != null && manuallyPlayed && PlaybackController.getInstance().isPlaying()) {
            DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                    .setChapterType(2)
                    .setProductId(productId)
                    .setChapterId(chapter.getId())
                    .setProgress(chapter.getDuration() == 0 ? 0 : (int) (position * 0.1f / chapter.getDuration()))
                    .setWindowIndex(position)
                    .setUrl(PlaybackController.getInstance().getUrl())
                    .create());
            ToastUtils2.debug("存数据");
        }
        // Cleared so that the onResume after returning from the background does not reload the
        // chapter.
        loadOnResume = false;
        super.onStop();
    }

    @Override
    public void init() {
        super.init();
        // The toolbar arrow goes through onBackPressed, so the same floating-window and resume
        // logic runs as for the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The view with the search id is reused as the share button and given the share icon.
        shareButton = (ImageView) findViewById(BusinessResource.ViewIds.search);
        shareButton.setImageResource(BusinessResource.DrawableIds.ic_share);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == BusinessResource.ViewIds.iv_audio_switch) {
            // Toggles playback. Only a user-started play sets manuallyPlayed, which enables the
            // save in onStop.
            if (PlaybackController.getInstance().isPlaying()) {
                PlaybackController.getInstance().pause();
            } else {
                PlaybackController.getInstance().setAutoPlay(true).play();
                manuallyPlayed = true;
            }
        } else if (v.getId() == BusinessResource.ViewIds.iv_music_previous) {
            playPrevious();
        } else if (v.getId() == BusinessResource.ViewIds.iv_music_next) {
            onNextClicked(false);
        } else if (v.getId() == BusinessResource.ViewIds.btn_to_music_list) {
            // The list index is currentPosition minus one, floored at zero. For example, a
            // position of 3 gives index 2, and a position of 0 gives 0.
            int chapterIndex = 0;
            if (chapter != null && chapter.getCurrentPosition() - 1 >= 0) {
                chapterIndex = chapter.getCurrentPosition() - 1;
            }
            new ChapterListFragment(context)
                    .setCurrentIndex(chapterIndex)
                    .setChapterId(chapter.getId())
                    .setProductId(productId)
                    .setOnChapterClickListener(new ChapterListFragment.OnChapterClickListener() {
                        @Override
                        public void onChapterClick(Chapter item) {

                            // For a purchased product, picking another chapter first saves the
                            // current one's progress and then loads the pick. Picking the chapter
                            // already shown does nothing.
                            if (haveBuy) {
                                ToastUtils2.debug("chapterId-->" + item.getId() + "mChapterID-->" + chapter.getId());
                                if (!item.getId().equals(chapter.getId())) {
                                    ToastUtils2.debug("item clicked " +
                                            chapter.toString() + "mCurtime-->" + position);
                                    DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                                            .setProductId(productId)
                                            .setChapterId(chapter.getId())
                                            .setChapterType(2)
                                            .setProgress(chapter.getDuration() == 0 ? 0 : (int) (position * 0.1f / chapter.getDuration()))
                                            .setWindowIndex(PlaybackController.getInstance().getWindowIndex())
                                            .setUrl(PlaybackController.getInstance().getUrl())
                                            .create());

                                    loadChapter(item.getId());
                                }
                            } else {
                                // Without a purchase, chapters marked as trial load freely. Any
                                // other chapter shows a dialog instead.
                                if (item.isTryingToRead()) {
                                    loadChapter(item.getId());
                                } else {
                                    // When signedIn is false, the dialog's confirm leaves the
                                    // screen through onBackPressed. When it is true,
                                    // showMessageDialog's confirm opens the login screen.
                                    if (!signedIn) {

                                        new AlertDialog.Builder(KnowledgeMusicActivity.this)
                                                .setMessage("您还没购买此商品")
                                                .setPositiveButton(getString(BusinessResource.StringIds.confirm), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        onBackPressed();
                                                    }
                                                })
                                                .setNegativeButton(getString(BusinessResource.StringIds.cancel), null)
                                                .create().show();
                                    } else {
                                        showMessageDialog(BusinessResource.StringIds.activity_reserve_detail_favor_need_sign_in);
                                    }
                                }
                            }

                        }
                    }).setCancelable(true).show();
        }
    }


    private void playPrevious() {
        showLoading();
        ToastUtils2.debug("onPreviousClicked");
        // Progress is saved before navigating, because loadChapter replaces chapter and the saved
        // record must use the old id.
        DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                .setProductId(productId)
                .setChapterId(chapter.getId())
                .setChapterType(2)
                .setProgress(chapter.getDuration() == 0 ? 0 : (int) (position * 0.1f / chapter.getDuration()))
                .setWindowIndex(PlaybackController.getInstance().getWindowIndex())
                .setUrl(PlaybackController.getInstance().getUrl())
                .create());
        ToastUtils2.debug("存数据");

        navigatePrevious();
    }

    private void onNextClicked(boolean isEnd) {
        showLoading();
        ToastUtils2.debug("onNextClicked");
        // isEnd is true only when called from the ended state. The record then holds progress 100
        // and window index 0, so a later restore seeks to the start.
        if (isEnd) {
            DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                    .setProductId(productId)
                    .setChapterId(chapter.getId())
                    .setChapterType(2)
                    .setProgress(100)
                    .setWindowIndex(0)
                    .setUrl(PlaybackController.getInstance().getUrl())
                    .create());
        } else {
            DaoManagerHelper.getManager().addChapter(new ChapterEntity.Builder()
                    .setProductId(productId)
                    .setChapterId(chapter.getId())
                    .setChapterType(2)
                    .setProgress(chapter.getDuration() == 0 ? 0 : (int) (position * 0.1f / chapter.getDuration()))
                    .setWindowIndex(PlaybackController.getInstance().getWindowIndex())
                    .setUrl(PlaybackController.getInstance().getUrl())
                    .create());
        }

        ToastUtils2.debug("存数据");
        // Runs after the save in both branches so the record refers to the chapter being left.
        navigateNext();

    }


    private void navigatePrevious() {
        // With no previous chapter, a toast is shown, the current audio keeps playing, and the
        // button is dimmed to alpha 120 and made unclickable.
        if (chapter.getPrevChapterIds() == null) {
            ToastUtils2.showToast(this, "已经是第一节！");
            PlaybackController.getInstance().setAutoPlay(true).play();
            audioSwitch.setImageResource(BusinessResource.DrawableIds.ic_knowledge_audio_suspended);
            previousButton.setImageAlpha(120);
            previousButton.setClickable(false);
        } else {
            // A knot id of 0 falls back to the previous chapter id; any other knot id is loaded
            // instead of it.
            if (chapter.getPrevChapterIds().getKnotId() == 0) {
                loadChapter(String.valueOf(chapter.getPrevChapterIds().getChapterId()));
            } else {
                loadChapter(String.valueOf(chapter.getPrevChapterIds().getKnotId()));
                showLoading();
            }

        }
    }

    private void navigateNext() {
        // Mirrors navigatePrevious for the next chapter. It is also reached at the end of the last
        // track, where it resumes play of the current audio.
        if (chapter.getNextChapterIds() == null) {
            ToastUtils2.showToast(this, "已是最后一节！");
            PlaybackController.getInstance().setAutoPlay(true).play();
            audioSwitch.setImageResource(BusinessResource.DrawableIds.ic_knowledge_audio_suspended);
            nextButton.setClickable(false);
            nextButton.setImageAlpha(120);
        } else {
            if (chapter.getNextChapterIds().getKnotId() == 0) {
                loadChapter(String.valueOf(chapter.getNextChapterIds().getChapterId()));
            } else {
                loadChapter(String.valueOf(chapter.getNextChapterIds().getKnotId()));
                showLoading();
            }
        }
    }

    private void updateNavButtons() {
        // Alpha 120 of 255 dims a missing direction; 255 restores full opacity, and clickability
        // follows the same rule.
        if (chapter.getPrevChapterIds() == null) {
            previousButton.setClickable(false);
            previousButton.setImageAlpha(120);
        } else {
            previousButton.setClickable(true);
            previousButton.setImageAlpha(255);
        }

        if (chapter.getNextChapterIds() == null) {

            nextButton.setClickable(false);
            nextButton.setImageAlpha(120);
        } else {

            nextButton.setClickable(true);
            nextButton.setImageAlpha(255);

        }
    }


    private void showMessageDialog(int resId) {
        // Confirm opens the login screen with the inherited context; cancel just dismisses.
        new AlertDialog.Builder(this)
                .setMessage(getString(resId))
                .setPositiveButton(getString(ReserveResources.StringIds.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LoginNavigator.navigateToLogin(context);
                    }
                })
                .setNegativeButton(getString(ReserveResources.StringIds.cancel), null)
                .create().show();
    }

    @Override
    public void updatePosition(long position) {
        // Each callback checks its view for null because the views are only assigned in initViews.
        if (timeBar != null) {
            timeBar.setPosition(position);
        }

        // Stored even when the bar is missing, so the saved progress records always use the latest
        // reported position.
        this.position = position;
    }

    @Override
    public void updateDuration(long duration) {
        if (timeBar != null) {
            timeBar.setDuration(duration);
        }
    }

    @Override
    public void updateBufferedPosition(long bufferedPosition) {
        if (timeBar != null) {
            timeBar.setBufferedPosition(bufferedPosition);
        }
    }

    @Override
    public void setStartTime(String text) {
        if (startTimeView != null) {
            startTimeView.setText(text);
        }
    }

    @Override
    public void setEndTime(String text) {
        if (endTimeView != null) {
            endTimeView.setText(text);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        ToastUtils2.info("onPlayerStateChanged");
        // Any state change ends the loading indicator shown by showChapter or by navigation.
        hideLoading();
        if (playWhenReady) {

            switch (playbackState) {
                // ready
                case 3:
                    ToastUtils2.debug("----time5");
                    audioSwitch.setImageResource(BusinessResource.DrawableIds.ic_knowledge_audio_play);
                    PlaybackController.getInstance().setPaused(false);
                    // One-time restore: seeks to the stored record's window index, then clears
                    // both gates so later ready states do not seek again.
                    if (restorePosition && pendingChapter != null) {
                        PlaybackController.getInstance().seekTo(pendingChapter.getWindowIndex());
                        restorePosition = false;
                        pendingChapter = null;
                    }
                    break;
                // ended
                case 4:
                    // Saves the finished chapter as complete and advances, or keeps playing the
                    // current audio when there is no next chapter.
                    onNextClicked(true);
                    ToastUtils2.info("播放下一首");
                    break;
                default:
                    // Other states while playWhenReady is set show the paused icon and mark the
                    // controller paused.
                    audioSwitch.setImageResource(BusinessResource.DrawableIds.ic_knowledge_audio_suspended);
                    PlaybackController.getInstance().setPaused(true);
                    break;
            }
        } else {
            // With playWhenReady false, the player is treated as paused whatever its state.
            audioSwitch.setImageResource(BusinessResource.DrawableIds.ic_knowledge_audio_suspended);
            PlaybackController.getInstance().setPaused(true);
        }

    }

}
