/*
 * Opens the app's media and viewer screens directly, with the intents their callers build, and
 * checks what they show and start: two image galleries and their video players, the review of a
 * recorded clip, saving the shown image, the opening advert, the voucher detail, and the knowledge
 * chapter screen for audio and text. Helpers build the gallery and voucher intents, write a small
 * PNG for the file-based tests, list the saved-images folder and find the first ListView in a view
 * tree. openingAdvertShowsAndSkipsAfterItsCountdown turns the platform's advert set-up on through
 * AppHost.send and turns it off again in a finally block, and tearDown closes the main screens
 * those tests started.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeMusicActivity;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;
import com.ixdelin.mobile.module.common.services.ExoPlayerService;
import com.ixdelin.mobile.module.common.activities.AdvActivity;
import com.ixdelin.mobile.module.common.activities.ExoVideoPlayerActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ixdelin.mobile.module.common.activities.VideoPlayerActivity;
import com.ixdelin.mobile.module.reverse.activities.VideoReviewActivity;
import com.ixdelin.mobile.module.common.activities.VoucherDetailActivity;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /** The main screens the advert tests start still load their home: closed here, not in the next class's first test. */
    @After
    public void tearDown() {
        AppHost.closeEarlier();
    }

    /** The gallery as the app's screens open it: "pics", "position" and, for a video post, "videos". */
    private static Activity openGallery(String video, int position, String... pics) {
        // "position" is the 0-based page shown first, so 1 of three pictures shows "2/3"; a null
        // video gives the image-only case.
        Intent intent = new Intent(AppHost.app(), ImageSlideViewerActivity.class);
        intent.putStringArrayListExtra("pics", new ArrayList<>(Arrays.asList(pics)));
        intent.putExtra("videos", video);
        intent.putExtra("position", position);
        return AppHost.start(intent);
    }

    private static File[] saved() {
        // Saved images land in DCIM/Ixdelin. listFiles returns null while that folder does not
        // exist, which is mapped to an empty array so a count of 0 holds before any save.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Ixdelin").listFiles();
        return files == null ? new File[0] : files;
    }

    private static String picture() throws Exception {
        return picture(new File(AppHost.app().getCacheDir(), "pic.png"));
    }

    private static String picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 20×20 ARGB bitmap written as PNG at quality 100 gives a real image file;
            // try-with-resources closes the stream before the path is returned.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void pagesThroughImagesAndOpensTheVideoPlayer() {
        String video = AppHost.backend().baseUrl() + "media/clip.mp4";
        Activity gallery = openGallery(video, 1, "/cover.jpg", "/a.jpg", "/b.jpg");
        assertTrue(AppHost.texts(gallery).contains("2/3"));
        ViewPager pager = gallery.findViewById(R.id.product_detail_view_pager);
        pager.setCurrentItem(2);
        AppHost.run(300);
        assertTrue(AppHost.texts(gallery).contains("3/3"));

        pager.setCurrentItem(0);
        AppHost.run(300);
        // Page 0 is the video cover, where the download button is hidden; cover_play shows the
        // video area, and zoomOut opens the full player with the same URL.
        assertEquals(View.GONE, gallery.findViewById(R.id.common_download).getVisibility());
        gallery.findViewById(R.id.cover_play).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.video_area).getVisibility());
        gallery.findViewById(R.id.mlive_playback_zoomOut).performClick();
        Activity player = AppHost.followNext();
        assertTrue(player instanceof ExoVideoPlayerActivity);
        assertEquals(video, player.getIntent().getStringExtra("video_url"));

        // the stand-in backend has no such clip: the player's error (from its own thread) hides the loading layer
        for (int i = 0; i < 20 && player.findViewById(R.id.progress_bar_layout).getVisibility() != View.GONE; i++) {
            // Waits at most 20 rounds of 1000 ms and stops as soon as the loading layer is gone.
            AppHost.run(1000);
        }
        assertEquals(View.GONE, player.findViewById(R.id.progress_bar_layout).getVisibility());
        player.findViewById(R.id.mlive_playback_exit).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void secondGalleryOpensThePiliPlayerAndReviewClosesOnTouch() {
        Intent intent = new Intent(AppHost.app(), ImageSlideViewerActivity2.class);
        intent.putStringArrayListExtra("pics", new ArrayList<>(Arrays.asList("/cover.jpg", "/a.jpg")));
        intent.putStringArrayListExtra("texts", new ArrayList<>(Arrays.asList("The clip", "The shop front")));
        intent.putExtra("videos", "/clip.mp4");
        Activity gallery = AppHost.start(intent);
        // This gallery shows a caption from "texts" for each page beside the counter, and its
        // cover opens VideoPlayerActivity rather than ExoVideoPlayerActivity.
        assertTrue(AppHost.texts(gallery).containsAll(Arrays.asList("1/2", "The clip")));
        ((ViewPager) gallery.findViewById(R.id.product_detail_view_pager)).setCurrentItem(1);
        AppHost.run(300);
        assertTrue(AppHost.texts(gallery).containsAll(Arrays.asList("2/2", "The shop front")));
        ((ViewPager) gallery.findViewById(R.id.product_detail_view_pager)).setCurrentItem(0);
        AppHost.run(300);
        gallery.findViewById(R.id.cover_play).performClick();
        gallery.findViewById(R.id.mlive_playback_zoomOut).performClick();
        Activity player = AppHost.followNext();
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals("/clip.mp4", player.getIntent().getStringExtra("video_url"));

        // the recorded clip of a new post, full screen: a touch closes it
        Activity review = AppHost.start(new Intent(AppHost.app(), VideoReviewActivity.class).putExtra("videoPath", "/clip.mp4"));
        assertEquals(View.GONE, review.findViewById(R.id.ll_choose_control).getVisibility());
        // A single ACTION_DOWN at (1,1) on the video is enough to finish the review screen, whose
        // choose controls stay hidden.
        review.findViewById(R.id.video).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(review.isFinishing());
    }

    @Test
    public void savesTheShownImageOnlyWithStoragePermission() throws Exception {
        Activity gallery = openGallery(null, 0, picture());
        // The first click, made without storage permission, saves nothing; once both permissions
        // are granted, a second click writes one file and toasts.
        gallery.findViewById(R.id.common_download).performClick();
        AppHost.run(300);
        assertEquals(0, saved().length);

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.findViewById(R.id.common_download).performClick();
        AppHost.run(300);
        assertEquals(1, saved().length);
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
    }

    /** The platform's opening-advert set-up, as its admin would change it. */
    private static void setAdvert(boolean enabled) throws Exception {
        // The set-up holds the enabled flag, a media URL on the backend and an empty link, and the
        // PUT replaces the apps/custom/openingAdvertise record with it.
        String json = "{\"enabled\": " + enabled + ", \"url\": \"" + AppHost.backend().baseUrl() + "media/ad.png\", \"link\": \"\"}";
        AppHost.send("PUT", "apps/custom/openingAdvertise", json);
    }

    /** Starts the main screen and returns the advert it opened, or null. */
    private static Activity startMainForAdvert() {
        // MainActivity may start several activities. Their intents are read in order until one
        // targets AdvActivity, which is then started and returned; if none does, the result is
        // null.
        AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.run(1000);
        for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            // An implicit intent has no component, so null is compared instead of calling
            // getClassName on it.
            if (AdvActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                return AppHost.start(next);
            }
        }
        return null;
    }

    @Test
    public void openingAdvertShowsAndSkipsAfterItsCountdown() throws Exception {
        setAdvert(true);
        try {
            // first start: no media yet, the set-up is fetched and kept
            assertNull(startMainForAdvert());
            // the media as its download left it
            picture(new File(FileUtils.getAdvDir(AppHost.app()), "ad.png"));
            // Now that the media file exists, the advert shows counting down from "Skip 4"; it
            // reads "Skip 2" after 2000 ms and has finished 3000 ms later.
            Activity advert = startMainForAdvert();
            TextView skip = advert.findViewById(R.id.tv_time);
            assertEquals("Skip 4", skip.getText().toString());
            AppHost.run(2000);
            assertEquals("Skip 2", skip.getText().toString());
            assertFalse(advert.isFinishing());
            AppHost.run(3000);
            assertTrue(advert.isFinishing());

            // the skip button closes it at once
            advert = startMainForAdvert();
            advert.findViewById(R.id.tv_time).performClick();
            assertTrue(advert.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the enabled advert is never left on for other
            // tests.
            setAdvert(false);
        }
    }

    @Test
    public void disabledAdvertIsNotShown() throws Exception {
        picture(new File(FileUtils.getAdvDir(AppHost.app()), "ad.png"));
        // media left from before, but the platform's set-up is disabled: the advert closes at once
        Activity advert = startMainForAdvert();
        assertTrue(advert.isFinishing());
        // and the media is dropped, so the next start shows none
        assertEquals(0, FileUtils.getAdvDir(AppHost.app()).listFiles().length);
        assertNull(startMainForAdvert());
    }

    private static Activity openVoucher(String json) {
        Intent intent = new Intent(AppHost.app(), VoucherDetailActivity.class);
        // The voucher is parsed by Gson from the given JSON into a MemberVoucher and passed as the
        // "voucher" extra, with "voucher_type" set to true.
        intent.putExtra("voucher", new Gson().fromJson(json, MemberVoucher.class));
        intent.putExtra("voucher_type", true);
        return AppHost.start(intent);
    }

    @Test
    public void voucherDetailShowsValueRangeAndState() {
        // faceValue 500 shows as "¥5", so the screen divides it by 100; status 1 shows "Used", and
        // use type 1 with a mall name gives the "every product of" line.
        Activity detail = openVoucher("{\"name\": \"Spring sale\", \"voucherType\": 0, \"faceValue\": 500, \"status\": 1, \"voucherUseType\": 1, "
                + "\"giveSource\": 1, \"mallName\": \"Green Orchard\", \"voucherDescribe\": \"One per order\", "
                + "\"voucherEffectiveTimes\": [{\"begin\": 1767225600000, \"end\": 1769904000000}]}");
        java.util.List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Voucher details", "¥5", "Used", "Spring sale",
                "Usable on every product of Green Orchard", "One per order")));
        // Checked on the joined list text, so the range with its three spaces only needs to appear
        // inside one of the shown texts.
        assertTrue(texts.toString(), texts.toString().contains("Valid   26/01/01 - 26/02/01"));
        // The rescind layout stays hidden for this voucher; the next one, with status 3, shows
        // "Rescinded" and its remark.
        assertEquals(View.GONE, detail.findViewById(R.id.rescind_layout).getVisibility());

        // a rescinded voucher says why; one without notes says it has none
        detail = openVoucher("{\"name\": \"Spring sale\", \"faceValue\": 500, \"status\": 3, \"rescindRemark\": \"Issued by mistake\"}");
        texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Rescinded", "Issued by mistake", "No notes on its use")));
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null; a view that is
     * neither a ListView nor a ViewGroup ends the loop at once.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void knowledgeAudioScreenPlaysChaptersAndKeepsProgress() {
        AppHost.backend();
        // Android's part: the player service the screen binds to
        ExoPlayerService service = Robolectric.setupService(ExoPlayerService.class);
        // Binding to ExoPlayerService hands back this service's binder, so the screen works with a
        // real service instance.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(new ComponentName(AppHost.app(), ExoPlayerService.class), service.onBind(null));

        Intent intent = new Intent(AppHost.app(), KnowledgeMusicActivity.class);
        intent.putExtra("intent_key_product_id", "9301");
        intent.putExtra("chapter", new Gson().fromJson("{\"id\": \"9401\"}", Chapter.class));
        intent.putExtra("have_buy", true);
        Activity screen = AppHost.start(intent);
        AppHost.run(1000);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("1. Where coffee grows"));
        // On the first chapter "previous" is not clickable; after moving to the last chapter,
        // "next" is not either.
        assertFalse(screen.findViewById(R.id.iv_music_previous).isClickable());

        // the next chapter; the progress in the first is kept for when it is played again
        screen.findViewById(R.id.iv_music_next).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("2. Roasting at home"));
        // Leaving chapter 9401 stores exactly one record for it, and that record's chapterType is
        // 2.
        assertEquals(1, DaoManagerHelper.getManager().queryChapter("9401").size());
        assertEquals(2, DaoManagerHelper.getManager().queryChapter("9401").get(0).getChapterType());
        assertFalse(screen.findViewById(R.id.iv_music_next).isClickable());

        // back to the first from the chapter list
        AppHost.click(screen, "Chapters");
        AppHost.run(500);
        assertTrue(AppHost.texts(screen).contains("2. Roasting at home"));
        ListView list = firstList(AppHost.dialog().getWindow().getDecorView());
        // getView(0) supplies a row view for the click; picking position 0 reopens the first
        // chapter, and its title must show in chapter_title.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.run(1000);
        assertEquals("1. Where coffee grows", ((TextView) screen.findViewById(R.id.chapter_title)).getText().toString());
    }

    @Test
    public void knowledgeTextChapterShowsItsTextAndOpensLinksOutsideIt() {
        AppHost.backend();
        ExoPlayerService service = Robolectric.setupService(ExoPlayerService.class);
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(new ComponentName(AppHost.app(), ExoPlayerService.class), service.onBind(null));
        Intent intent = new Intent(AppHost.app(), KnowledgeMusicActivity.class).putExtra("intent_key_product_id", "9301")
                .putExtra("chapter", new Gson().fromJson("{\"id\": \"9403\"}", Chapter.class)).putExtra("have_buy", true);
        Activity screen = AppHost.start(intent);
        AppHost.run(1000);
        android.webkit.WebView webView = screen.findViewById(R.id.chapter_webview);
        // The text chapter goes into the WebView through loadDataWithBaseURL, and the data last
        // given must contain the chapter's text.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Keep the beans cool and dry."));

        // a link in the text opens in the app's web page screen, not in this page
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // The list of started activities is cleared first, so the intent read next comes only from
        // the link. shouldOverrideUrlLoading returning true means the WebView does not load the
        // link itself, and the app starts WebViewNormalActivity instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://web.example/beans"));
        assertEquals(com.ixdelin.mobile.module.common.activities.WebViewNormalActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
