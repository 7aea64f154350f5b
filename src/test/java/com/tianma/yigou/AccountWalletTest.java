/*
 * Robolectric tests for the account wallet: exchanging points for balance, listing and redeeming
 * vouchers, and adding and deleting bank cards. Like the sign-in tests, each test resets the
 * backend and removes the saved user before it starts. Some tests first change the demo member's
 * backend record with AppHost.send and then sign in with a texted code. Results are checked both
 * on screen and by reading the member record back through member().
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.account.activities.ExchangePointsActivity;
import com.ixdelin.mobile.module.account.activities.IntegralDetailActivity;
import com.ixdelin.mobile.module.account.activities.MyCardActivity;
import com.ixdelin.mobile.module.account.activities.MyVoucherActivity;
import com.ixdelin.mobile.module.account.activities.VoucherExchangeActivity;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The account module's wallet, points and vouchers: AC6, AC7, AC8. */
@RunWith(RobolectricTestRunner.class)
public class AccountWalletTest {

    /**
     * The demo member: his record is in the backend right after a reset, so tests can find and
     * change it before anyone signs in.
     */
    private static final String PHONE = "13800000000";

    @Before
    public void setUp() {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /** Signs the demo member in with a texted code; the sign-in screen then shows his account page. */
    private static Activity signIn() {
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        AppHost.click(login, "Get code");
        AppHost.run(1000);
        ((EditText) login.findViewById(R.id.login_code)).setText(AppHost.backend().smsCode(PHONE));
        AppHost.click(login, "Sign in");
        AppHost.run(1000);
        return login;
    }

    /**
     * A linear scan that returns null if no member has the phone; callers dereference the result
     * directly, so a missing member fails with a NullPointerException.
     */
    private static JsonObject member() {
        for (JsonObject member : AppHost.backend().collection("mems")) {
            if (PHONE.equals(member.get("phone").getAsString())) {
                return member;
            }
        }
        return null;
    }

    @Test
    public void exchangePointsForBalance() throws Exception {
        // Gives the member 85000 points through a PUT on his own record; a 200 status confirms the
        // write.
        assertEquals(200, AppHost.send("PUT", "mems/" + member().get("objectId").getAsString(), "{\"integral\": 85000}"));
        Activity account = signIn();
        AppHost.click(account, "Exchange points");
        Activity exchange = AppHost.followNext();
        assertTrue(exchange instanceof ExchangePointsActivity);
        AppHost.run(1000);
        assertTrue(AppHost.texts(exchange).toString(), AppHost.texts(exchange).contains("You hold 85000 points"));
        // The points details open from the first view too.
        AppHost.click(exchange, "Points details");
        // Only the queued intent is checked and not followed, so the exchange screen stays in
        // front for the steps below.
        assertEquals(IntegralDetailActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

        // 10000 points make one yuan: 15000 is refused, as are more points than he holds.
        EditText amount = exchange.findViewById(R.id.exchange_amount_et);
        // 15000 is not a multiple of 10000, and the toast prints the step as "10000.0".
        amount.setText("15000");
        AppHost.click(exchange, "Exchange");
        assertEquals("Points must be a multiple of 10000.0", ShadowToast.getTextOfLatestToast());
        // 90000 is more than the 85000 points he holds.
        amount.setText("90000");
        AppHost.click(exchange, "Exchange");
        assertEquals("Enter no more points than you hold", ShadowToast.getTextOfLatestToast());
        // The record is unchanged, so neither refused attempt changed his points.
        assertEquals(85000, member().get("integral").getAsLong());

        amount.setText("20000");
        AppHost.click(exchange, "Exchange");
        AppHost.run(1000);
        // 85000 - 20000 leaves 65000, and 20000 points buy 2 yuan, stored as 200, the same
        // hundredths in which a faceValue of 500 shows as ¥5.00.
        assertEquals(65000, member().get("integral").getAsLong());
        assertEquals(200, member().get("balance").getAsLong());
        assertTrue(AppHost.texts(exchange).contains("You hold 65000 points"));

        // The daily limit of the settings (50000 points) leaves 30000 for today.
        AppHost.click(exchange, "Done");
        // 40000 is more than the 30000 left of today's 50000 limit, so it is refused even though
        // he holds 65000.
        amount.setText("40000");
        AppHost.click(exchange, "Exchange");
        AppHost.run(1000);
        assertEquals("At most 50000 points a day", ShadowToast.getTextOfLatestToast());
        assertEquals(65000, member().get("integral").getAsLong());

        // The details list the exchange.
        AppHost.click(exchange, "Points details");
        Activity details = AppHost.followNext();
        assertTrue(details instanceof IntegralDetailActivity);
        AppHost.run(1000);
        // The exchange appears in the details list as a negative 20000.
        assertTrue(AppHost.texts(details).toString(), AppHost.texts(details).contains("Exchanged for balance -20000"));
    }

    @Test
    public void myVouchersListsTheUsableAndUsedOnes() throws Exception {
        String id = member().get("objectId").getAsString();
        // A voucher with status 0 is counted under Usable; the next one, with status 1, is counted
        // under Used.
        assertEquals(200, AppHost.send("POST", "mems/" + id + "/vouchers", "{\"name\": \"Fruit 5 off\", \"faceValue\": 500, \"status\": 0}"));
        assertEquals(200, AppHost.send("POST", "mems/" + id + "/vouchers", "{\"name\": \"Old 3 off\", \"faceValue\": 300, \"status\": 1}"));
        Activity account = signIn();
        AppHost.click(account, "My vouchers");
        Activity vouchers = AppHost.followNext();
        assertTrue(vouchers instanceof MyVoucherActivity);
        AppHost.run(1000);
        List<String> texts = AppHost.texts(vouchers);
        assertTrue(texts.toString(), texts.contains("Usable (1)"));
        assertTrue(texts.contains("Used (1)"));
        assertTrue(texts.contains("Expired (0)"));
        assertTrue(texts.contains("Fruit 5 off"));
        assertTrue(texts.contains("¥5.00 off"));

        // A code is redeemed from here: the mall's codes in this build, whose mall module is on.
        vouchers.findViewById(R.id.exchange).performClick();
        Activity exchange = AppHost.followNext();
        assertTrue(exchange instanceof VoucherExchangeActivity);
        ((EditText) exchange.findViewById(R.id.voucher_code)).setText("FRUIT2026");
        AppHost.click(exchange, "Redeem");
        AppHost.run(800);
        assertTrue(AppHost.backend().requests().contains("PUT mall/exchange/code/exchange/FRUIT2026"));
        assertEquals("The voucher is yours", ShadowToast.getTextOfLatestToast());
        assertTrue(exchange.isFinishing());
    }

    @Test
    public void bankCardsAddAndDelete() {
        signIn();
        Activity cards = AppHost.start(new Intent(AppHost.app(), MyCardActivity.class));
        AppHost.run(1000);
        assertTrue(AppHost.texts(cards).contains("No bank cards yet"));
        cards.findViewById(R.id.add).performClick();
        Activity add = AppHost.followNext();
        AppHost.run(1000);

        // A short number, then a missing branch (this bank asks for one), are refused.
        ((EditText) add.findViewById(R.id.add_card_name)).setText("Li Lei");
        ((EditText) add.findViewById(R.id.add_card_no)).setText("62220212");
        AppHost.click(add, "Add card");
        assertEquals("A card number has 15 to 20 digits", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_card_no)).setText("6222021234567890");
        add.findViewById(R.id.add_card_bank).performClick();
        ((AlertDialog) AppHost.dialog()).getListView().performItemClick(null, 1, 1);
        AppHost.click(add, "Add card");
        assertEquals("Fill in the holder, the bank and the branch", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.branch)).setText("Harbour Road");
        AppHost.click(add, "Add card");
        AppHost.run(1000);
        assertTrue(add.isFinishing());
        String id = member().get("objectId").getAsString();
        // The branch is stored on the card record as bankBranch.
        assertEquals("Harbour Road", AppHost.backend().collection("mems/" + id + "/bankCards").get(0).get("bankBranch").getAsString());
        // The add screen's result is handed back by hand, and the card list then reloads.
        shadowOf(cards).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        AppHost.run(300);
        // The label is the bank's name plus the last four digits of 6222021234567890.
        assertTrue(AppHost.texts(cards).toString(), AppHost.texts(cards).contains("Farmers Bank *7890"));

        // A long press deletes it.
        ListView list = cards.findViewById(R.id.my_card_list);
        // Calls the long-click listener directly; "Delete" is then chosen from what it shows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppHost.click(cards, "Delete");
        AppHost.run(1000);
        assertTrue(AppHost.backend().collection("mems/" + id + "/bankCards").isEmpty());
        assertTrue(AppHost.texts(cards).contains("No bank cards yet"));
    }
}
