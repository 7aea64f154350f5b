/*
 * Robolectric tests of the group-buy part of product 209's detail screen, run as the seeded member
 * signed in afresh before each test. detail() opens the product and waits for it to load, and
 * confirmCount() accepts the count dialog and returns the order confirmation that follows. The
 * tests check the tiers shown on the screen, ordering as a group starter, and joining the open
 * group through its own page. The last test checks the order the backend stored.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The group buy of the product detail, on product 209 (tiers 2 to 5 people ¥24.00, 5 or more ¥20.00; one open group, one expired). */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

    @Before
    public void setUp() {
        // Resetting first means the order list and groups read by the last test hold only what
        // this test added.
        AppHost.backend().reset();
        // The stored user is dropped so the session comes from this sign-in, not from an earlier
        // test's preferences.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        AppHost.signIn("13800000000");
    }

    private static Activity detail() {
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "209"));
        // Two seconds lets the detail's loads finish; texts read earlier would miss the tiers and
        // groups.
        AppHost.run(2000);
        return detail;
    }

    /** Confirms the count dialog the group buy opens; the order confirmation follows. */
    private static Activity confirmCount(Activity detail) {
        AppHost.click(detail, "OK");
        // followNext returns the screen the OK tap started; the wait lets it load before it is
        // read.
        Activity confirm = AppHost.followNext();
        AppHost.run(1500);
        // The message names whatever screen opened, so a failure shows where the flow went
        // instead.
        assertTrue(String.valueOf(confirm), confirm instanceof OrderConfirmActivity);
        return confirm;
    }

    @Test
    public void detailShowsTheTiersTheRulesAndOnlyTheOpenGroups() {
        Activity detail = detail();
        List<String> texts = AppHost.texts(detail);
        // The whole tier text is one string, both bullets joined by a newline, so contains matches
        // it only exactly.
        assertTrue(texts.toString(), texts.contains("\u2022 2 to 5 people (each \u00a524.00)\n\u2022 5 or more people (each \u00a520.00)"));
        // Each tier's bullet and price are coloured.
        Spanned tiers = (Spanned) ((TextView) detail.findViewById(R.id.product_group_rule_content)).getText();
        StringBuilder coloured = new StringBuilder();
        // Each coloured span's text is appended with a '|' after it, making the spans and their
        // order readable in one string.
        for (ForegroundColorSpan span : tiers.getSpans(0, tiers.length(), ForegroundColorSpan.class)) {
            coloured.append(tiers.subSequence(tiers.getSpanStart(span), tiers.getSpanEnd(span))).append('|');
        }
        // Four spans are expected: each bullet and each price with its leading space, and no other
        // part of the line.
        assertEquals("\u2022| \u00a524.00|\u2022| \u00a520.00|", coloured.toString());
        assertTrue(texts.contains("Join a group below: you and 2 more people") && texts.contains("2 joined") && texts.contains("Bob Lee"));
        // Dan Zhou's group ran out of time: it is not offered.
        assertFalse(texts.contains("Dan Zhou"));
        AppHost.click(detail, "Rules");
        Activity rules = AppHost.followNext();
        assertTrue(rules instanceof RuleActivity);
        assertTrue(AppHost.texts(rules).contains("2 to 5 people (each \u00a524.00); 5 or more people (each \u00a520.00);"));
    }

    @Test
    public void startingAGroupOrdersAtTheGroupPrice() {
        Activity detail = detail();
        // The ¥30.00 single price is checked so the ¥24.00 below is known to be the tier price,
        // not the normal one.
        assertTrue(AppHost.texts(detail).contains("Buy alone \u00a530.00"));
        AppHost.click(detail, "Start a group");
        Activity confirm = confirmCount(detail);
        List<String> texts = AppHost.texts(confirm);
        // One tin at the 2-to-5 tier costs ¥24.00, and the total equals it with nothing added.
        assertTrue(texts.toString(), texts.contains("Oolong tea tin  \u00d71 \u00a524.00") && texts.contains("To pay: \u00a524.00"));
    }

    @Test
    public void joiningAnOpenGroupOrdersInThatGroup() {
        Activity detail = detail();
        AppHost.click(detail, "Join the group");
        Activity group = AppHost.followNext();
        AppHost.run(1500);
        // The group's own page shows 2 of 3 places taken before this member joins.
        assertTrue(AppHost.texts(group).contains("2/3 joined"));
        AppHost.click(group, "Join the group");
        // The product opens with the group's count dialog.
        Activity confirm = confirmCount(AppHost.followNext());
        AppHost.click(confirm, "Submit order");
        AppHost.run(2000);
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        // The newest order is the last one in the collection.
        JsonObject order = orders.get(orders.size() - 1);
        // Amounts are stored in cents: 2400 is the ¥24.00 tier price.
        assertEquals(2400, order.get("total").getAsLong());
        assertEquals(7, order.getAsJsonArray("items").get(0).getAsJsonObject().get("groupId").getAsInt());
    }
}
