/*
 * Robolectric tests of the app's start path, from the launcher entry through the privacy consent
 * dialog, the splash delay and the guide to the main screen's tabs. agreeAndFollow() accepts
 * consent and returns the screen the splash starts next. A consent given once carries over to the
 * next launch within the same test. Other tests cover declining, going offline, reading the
 * privacy text while the dialog is up, and the main screen started directly, where an invalid app
 * is refused. tabLabels() and exists() rebuild the expected tab list from the module
 * configuration.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.appmaker.activities.GuideActivity;
import com.ixdelin.mobile.appmaker.activities.LaunchActivity;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.activities.WebViewNormalActivity;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ActionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The start path: privacy consent, splash, guide, main screen, and the app-validity check. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        // No reset and no sign-in happen here: these tests need no member.
        AppHost.backend();
    }

    private Activity agreeAndFollow(Activity launch) {
        // The button is found by its resource text, so the test follows whatever the strings say.
        AppHost.click(launch, launch.getString(R.string.privacy_dialog_agree));
        // 2.5 s covers the splash's 2 s countdown before the next screen is started.
        AppHost.run(2500);
        return AppHost.followNext();
    }

    @Test
    public void firstLaunchAsksConsentAndDecliningCloses() {
        Activity launch = AppHost.launch();
        assertTrue(launch instanceof LaunchActivity);
        assertNotNull("privacy dialog", AppHost.dialog());
        AppHost.click(launch, launch.getString(R.string.privacy_dialog_disagree));
        // Declining finishes the launch screen, and after the wait nothing else has been started.
        assertTrue(launch.isFinishing());
        AppHost.run(2500);
        assertNull(AppHost.followNext());
    }

    @Test
    public void agreeingShowsGuideWhoseSkipReachesMainWithModuleTabs() {
        Activity guide = agreeAndFollow(AppHost.launch());
        assertTrue(guide instanceof GuideActivity);
        // The guide's skip button leads straight to the main screen.
        guide.findViewById(R.id.jump).performClick();
        AppHost.run(300);
        Activity main = AppHost.followNext();
        assertTrue(main instanceof MainActivity);

        List<Module> modules = ActionUtil.loadModules(main);
        // Modules are sorted by their order value, as the tabs are laid out.
        Collections.sort(modules, (a, b) -> a.getOrder() - b.getOrder());
        List<String> expected = new ArrayList<>();
        for (Module module : modules) {
            // Only modules ordered below 1000 whose fragment class is on the classpath get a tab.
            if (module.getOrder() < 1000 && exists(module.getFragmentClassFullName())) {
                expected.add(module.getTitle());
            }
        }
        // With more than five tabs, only the first four stay and a "more" tab holds the rest:
        // seven modules give four titles plus "more"; exactly five are all shown.
        if (expected.size() > 5) {
            // The first four and one "more" tab for the rest.
            expected.subList(4, expected.size()).clear();
            expected.add(main.getString(R.string.activity_main_tab_more));
        }
        List<String> shown = new ArrayList<>();
        // Labels are collected depth-first from the tab host, so their order matches the layout
        // order.
        tabLabels(main.findViewById(android.R.id.tabhost), shown);
        assertEquals(expected, shown);
    }

    @Test
    public void secondLaunchSkipsConsentAndGuide() {
        Activity guide = agreeAndFollow(AppHost.launch());
        assertTrue(guide instanceof GuideActivity);
        // The guide's next screen is consumed so that the checks of the second launch see only
        // what it starts.
        AppHost.followNext();

        Activity again = AppHost.launch();
        // Consent is remembered, so the second launch shows no dialog.
        assertNull(AppHost.dialog());
        AppHost.run(2500);
        assertTrue(AppHost.followNext() instanceof MainActivity);
        // The splash finishes once it has handed over to the main screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void offlineLaunchOpensTheMainScreenOnce() {
        agreeAndFollow(AppHost.launch());
        AppHost.followNext();

        // No network: no resource check, so the splash's own 2 s countdown makes the jump.
        shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.launch();
        AppHost.run(2500);
        assertEquals(MainActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the jump ran twice, so the queue must be empty
        // after the one main screen.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void readingThePrivacyTextKeepsTheConsentDialog() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Built through Robolectric directly so that the test drives the pause, stop and restart
        // steps itself.
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        AppHost.dialog(splash.get()).findViewById(R.id.privacy_dialog_privacy).performClick();
        AppHost.run(1000);
        assertEquals(WebViewNormalActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        splash.pause().stop();
        // Leaving for the privacy page only stops the splash; it must not finish, or the consent
        // would be lost.
        assertFalse(splash.get().isFinishing());

        // Back from the page, the same dialog accepts consent and the flow goes on to the guide.
        splash.restart().start().resume();
        AppHost.dialog(splash.get()).findViewById(R.id.privacy_dialog_agree).performClick();
        AppHost.run(2500);
        assertTrue(AppHost.followNext() instanceof GuideActivity);
        splash.pause().stop().destroy();
    }

    @Test
    public void invalidAppBlocksTheMainScreen() {
        // Started without the launch path, the main screen runs its validity check against the
        // backend, which reports the app invalid.
        Activity main = AppHost.start(new android.content.Intent(AppHost.app(), MainActivity.class));
        AppHost.run(1000);
        assertNotNull("validity dialog", AppHost.dialog());
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.app_invalid_msg)));
        AppHost.click(main, main.getString(R.string.app_invalid_msg_dialog_confirm));
        // Confirming the invalid-app dialog finishes the main screen and leaves no dialog open.
        assertTrue(main.isFinishing());
        assertFalse(AppHost.dialog() != null);
    }

    private static void tabLabels(View view, List<String> out) {
        // A node with the tab label id is taken as a label and its children are not searched.
        if (view.getId() == R.id.tab_label) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabLabels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean exists(String name) {
        try {
            // A module whose fragment class cannot be loaded gets no tab, so it is left out of the
            // expected list.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
