package com.tianma.yigou;

import android.app.Activity;

import com.ixdelin.mobile.appmaker.activities.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as Android would, agrees to the privacy terms as a
 * user would, and shows the main screen; with -Dlink=module.x.y it opens that screen instead.
 * Prints the texts of the screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.backend();
        Activity screen = AppHost.launch();
        AppHost.click(screen, screen.getString(R.string.privacy_dialog_agree));
        AppHost.run(2500);
        Activity next;
        while ((next = AppHost.followNext()) != null) {
            screen = next;
            AppHost.run(1000);
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.jump).performClick();
                AppHost.run(300);
            }
        }
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            screen = AppHost.openLink(link);
            AppHost.run(1500);
        }
        System.out.println("== " + screen.getClass().getName());
        for (String text : AppHost.texts(screen)) {
            System.out.println(text);
        }
        AppHost.savePng(screen, "target/screen.png");
        System.out.println("== saved target/screen.png");
    }
}
