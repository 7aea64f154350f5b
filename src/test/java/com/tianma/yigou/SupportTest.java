/*
 * Checks the customer-service module through AppHost: the platform's agent list and a chat with
 * one agent, a mall's own agents or its hotline when it has none, the entry from the main screen's
 * "more" tab, and the hint shown when signed out. setUp empties the backend and calls destroy on
 * the MLParrot singleton before every test. signIn writes the member JSON into the "user"
 * preferences, where the screens look for the signed-in member. Replies from an agent are fed in
 * with MLParrot.receive while the chat screen is open.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.maxleap.im.MLParrot;
import com.maxleap.im.entity.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** SU1: customer service (platform or mall agents, hotline) and a chat with an agent. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Before
    public void setUp() throws Exception {
        AppHost.backend().reset();
        MLParrot.getInstance().destroy();
    }

    private static void signIn() {
        // The member id "1" written here is the memId that the chat's session record must carry
        // below.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Demo member\"}");
    }

    @Test
    public void platformServiceListOpensAChatWithTheAgent() {
        signIn();
        Activity support = AppHost.openLink("module.support.main");
        AppHost.run(1000);
        List<String> texts = AppHost.texts(support);
        assertTrue(texts.toString(), texts.contains("Platform service"));
        assertTrue(texts.contains("After-sales"));
        assertTrue(texts.contains("400-800-1234"));

        AppHost.click(support, "Platform service");
        Activity chat = AppHost.followNext();
        assertTrue(chat instanceof ChatActivity);
        AppHost.run(500);
        assertTrue(AppHost.texts(chat).contains("Hello, how can we help?"));
        // Opening the chat writes exactly one session record, linking agent cs1 to member 1; a
        // second record would mean the session was created twice.
        List<JsonObject> sessions = AppHost.backend().collection("help/cu_service_new/chatsRecord");
        assertEquals(1, sessions.size());
        assertEquals("cs1", sessions.get(0).get("customerServiceId").getAsString());
        assertEquals("1", sessions.get(0).get("memId").getAsString());

        // An empty message is refused.
        AppHost.click(chat, chat.getString(R.string.msupport_chat_send));
        assertEquals(chat.getString(R.string.msupport_chat_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) chat.findViewById(R.id.chat_input)).setText("Where is my order?");
        // The first send, with empty input, only toasted; this one carries text and is shown in
        // the chat after run(500).
        AppHost.click(chat, chat.getString(R.string.msupport_chat_send));
        AppHost.run(500);
        texts = AppHost.texts(chat);
        assertTrue(texts.contains("Where is my order?"));
        // The agent is offline: his auto-reply shows and he is told by push.
        assertTrue(texts.contains("We are away now and will answer soon"));
        // Because the agent is offline, the sent text also goes to the push collection, and its
        // first record must hold it.
        assertEquals("Where is my order?", AppHost.backend().collection("marketing/push/msg/all").get(0).get("msg").getAsString());

        // A message from cs1 is handed straight to MLParrot, as the IM service would deliver it;
        // run(300) lets the chat show it.
        MLParrot.getInstance().receive(new Message(new Message.From(Message.From.STRANGER, "cs1", null),
                System.currentTimeMillis(), new Message.Content(0, "It ships today"), null));
        AppHost.run(300);
        assertTrue(AppHost.texts(chat).contains("It ships today"));
    }

    @Test
    public void aMallShowsItsOwnAgentsOrOffersItsHotlineWhenItHasNone() throws Exception {
        signIn();
        // Mall "101" lists only its own agents, not the platform's; run(2500) gives the list time
        // to load.
        Activity mall = AppHost.start(IntentHelper.getSupportIntent(AppHost.app(), "101"));
        AppHost.run(2500);
        List<String> texts = AppHost.texts(mall);
        assertTrue(texts.toString(), texts.contains("Green Orchard service"));
        assertFalse(texts.contains("Platform service"));

        // Mall "102" has no agents, so a dialog offers its hotline; calling starts an ACTION_DIAL
        // intent with that number and finishes the screen.
        Activity noAgents = AppHost.start(IntentHelper.getSupportIntent(AppHost.app(), "102"));
        AppHost.run(2500);
        assertNotNull(AppHost.dialog());
        assertTrue(AppHost.texts(noAgents).contains("021-5555-0102"));
        AppHost.click(noAgents, noAgents.getString(R.string.text_tel_call));
        Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-5555-0102", dial.getDataString());
        assertTrue(noAgents.isFinishing());
    }

    @Test
    public void theServiceOpensFromTheMainScreensMoreTab() {
        signIn();
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.run(1000);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("more");
        AppHost.run(300);
        android.view.View list = ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("more").getView();
        // The "more" fragment's view is measured and laid out at 480×800 so that its rows exist
        // before "Service" is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        AppHost.click(main, "Service");
        Activity support = AppHost.followNext();
        AppHost.run(1000);
        assertTrue(AppHost.texts(support).toString(), AppHost.texts(support).contains("Platform service"));
    }

    @Test
    public void signedOutTheServiceAsksToSignIn() {
        // Without signIn, the hint shows at once, with no run, and no agent list appears.
        Activity support = AppHost.openLink("module.support.main");
        assertTrue(AppHost.texts(support).contains(support.getString(R.string.msupport_sign_in_hint)));
        assertFalse(AppHost.texts(support).contains("Platform service"));
    }
}
