/*
 * Tests a picture comment on a feed video post from the sheet opened by the comment bar, through
 * picking, dropping a picture, the refused empty send and the real send. Pictures are real PNG
 * files written into the cache directory, and the picker's answer is handed back as an activity
 * result carrying their paths. The send shows a progress dialog while the remaining picture is
 * uploaded to qiniu/files. The comment is then stored in feed/comment, and the picture is fetched
 * back over HTTP to prove it is served byte for byte.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.ixdelin.mobile.module.common.adapters.ActionIconAdapter;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.feed.activities.FeedNewVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A comment with pictures on a feed video post: picked, one dropped, uploaded to qiniu/files with a progress shown, sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedCommentTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        // Member 1 is signed in through preferences, and the storage permission lets the picture
        // picker start without a prompt.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Ann\"}");
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Writes a blank 40×30 ARGB PNG into the cache directory under the given name and returns its
     * path, which the picker's result hands back.
     */
    private static String picture(String name) throws Exception {
        File file = new File(AppHost.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Searches the view tree depth first for the grid whose adapter is an ActionIconAdapter. The
     * first match in child order is returned, or null when none exists.
     */
    private static GridView actions(View view) {
        if (view instanceof GridView && ((GridView) view).getAdapter() instanceof ActionIconAdapter) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = actions(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void commentWithAPictureIsUploadedAndSent() throws Exception {
        Activity feed = AppHost.start(new Intent(AppHost.app(), FeedNewVideoActivity.class));
        AppHost.run(1000);
        feed.findViewById(R.id.comment_layout).performClick();
        AppHost.run(500);
        Dialog sheet = AppHost.dialog();
        sheet.findViewById(R.id.chat_add).performClick();
        AppHost.run(100);
        // Position 1 in the action grid starts the picture picker; the view argument can be null
        // because only the position is used.
        actions(sheet.getWindow().getDecorView()).performItemClick(null, 1, 1);
        AppHost.run(100);
        ArrayList<String> picked = new ArrayList<>(java.util.Arrays.asList(picture("kite.png"), picture("bay.png")));
        // The started picker intent is answered with RESULT_OK and a select_result list holding
        // both paths, as a picker would return them.
        Shadows.shadowOf(feed).receiveResult(Shadows.shadowOf(AppHost.app()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        AppHost.run(500);
        RecyclerView strip = sheet.findViewById(R.id.recycler_img);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getChildCount());
        strip.getChildAt(1).findViewById(R.id.send_comment_del).performClick();
        AppHost.run(300);
        // Deleting the second thumbnail leaves only the first picture to upload.
        assertEquals(1, strip.getChildCount());

        AppHost.click(feed, "Send");
        assertEquals("评论文字不能为空！", ShadowToast.getTextOfLatestToast());
        // Without text, the send is refused with a toast before any upload, so qiniu/files stays
        // empty.
        assertTrue(AppHost.backend().collection("qiniu/files").isEmpty());

        ((EditText) sheet.findViewById(R.id.chat_input)).setText("Flying high");
        sheet.findViewById(R.id.chat_send).performClick();
        Dialog progress = AppHost.dialog();
        // The first child of the progress dialog's content holds a ProgressBar as its first child.
        assertTrue(((ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0) instanceof ProgressBar);
        AppHost.run(1000);
        assertNull(AppHost.dialog());
        assertFalse(sheet.isShowing());
        // After the wait the progress dialog and the sheet are both gone, and exactly one file was
        // uploaded.
        assertEquals(1, AppHost.backend().collection("qiniu/files").size());
        JsonArray images = AppHost.backend().collection("feed/comment").get(0).getAsJsonArray("images");
        assertEquals(1, images.size());
        assertTrue(images.toString(), images.get(0).getAsJsonObject().get("url").getAsString().endsWith("kite.png"));
        // The picture is served at that address as it was picked.
        try (okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(images.get(0).getAsJsonObject().get("url").getAsString()).build()).execute()) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(picked.get(0)).toPath()), served.body().bytes()));
        }
        // The post's comment count shows 1 once the comment is stored.
        assertEquals("1", ((android.widget.TextView) feed.findViewById(R.id.mfeed_comment)).getText().toString());
    }
}
