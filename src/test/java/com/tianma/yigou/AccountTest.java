/*
 * Robolectric tests for sign-in and the member's account screens, driven through AppHost. Each
 * test starts from a reset backend and with the stored "user"/"user_json" entry removed. The
 * sign-in helpers open the login screen through LoginNavigator, ask for a code, and read that code
 * back from the backend's record of texted codes. Most tests then start from the activity those
 * helpers return. The tests check visible texts, field errors, toasts and whether activities
 * finish, and they also check the backend's collections and its log of "METHOD path" requests.
 * After each click that reaches the backend, AppHost.run is called before the outcome is asserted.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.android.material.textfield.TextInputLayout;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.activities.NewMemberVoucherActivity;
import com.ixdelin.mobile.appmaker.activities.RedeemCodeActivity;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.account.activities.AccountActivity;
import com.ixdelin.mobile.module.account.activities.PayOrderListActivity;
import com.ixdelin.mobile.module.account.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.account.activities.ResetPasswordActivity;
import com.ixdelin.mobile.module.account.activities.SettingsActivity;
import com.ixdelin.mobile.module.account.activities.AboutActivity;
import com.ixdelin.mobile.module.account.activities.VoucherExchangeActivity;
import com.ixdelin.mobile.module.account.activities.WalletMessageActivity;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The account module: AC1 sign-in (code, password, reset), and the member's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The phone whose code sign-in shows "No nickname yet" and gets a new member record; the other
     * tests use 13800000000, which signs in as "Demo member".
     */
    private static final String PHONE = "13912345678";

    @Before
    public void setUp() {
        // Resetting first makes exact counts meaningful, such as the two popup vouchers and the
        // two popup-config requests.
        AppHost.backend().reset();
        // Removes the saved member so that a sign-in from an earlier test is not carried into this
        // one.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /**
     * Casts straight to EditText, so an id that is not an EditText fails the test with a
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The reset-password and change-phone screens wrap their inputs in these layouts: text goes in
     * through getEditText() and errors are read from the layout.
     */
    private static TextInputLayout field(Activity activity, int id) {
        return (TextInputLayout) activity.findViewById(id);
    }

    /**
     * Reads the error set on the view itself. It is null when none is set, so calling toString()
     * on it fails with a NullPointerException rather than a failed assertion.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Opens sign-in the way every screen that needs a member does, and signs in with a texted code. */
    private static Activity signInWithCode(String phone) {
        // Opens sign-in the same way member-only screens do; followNext then hands back the
        // activity that was started.
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        typeCodeAndSignIn(login, phone);
        // Asserting here lets every caller rely on being signed in.
        assertTrue(UserManager.getInstance().isLogin(login));
        // After sign-in this activity shows the account page, so callers click its entries or use
        // it as the Context for new intents.
        return login;
    }

    /** On the sign-in screen: the phone, the code texted to it, then "Sign in". */
    private static void typeCodeAndSignIn(Activity login, String phone) {
        type(login, R.id.login_phone, phone);
        AppHost.click(login, "Get code");
        AppHost.run(1000);
        // The code is read only after the wait that follows "Get code", once the backend has
        // recorded the request.
        type(login, R.id.login_code, AppHost.backend().smsCode(phone));
        AppHost.click(login, "Sign in");
        AppHost.run(1000);
    }

    @Test
    public void signInWithCodeRegistersTheMemberAndShowsMyAccount() {
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        assertTrue(login instanceof AccountActivity);

        // No phone, then no code: refused before anything is sent.
        AppHost.click(login, "Sign in");
        assertEquals("Enter your phone number", error(login, R.id.login_phone).toString());
        type(login, R.id.login_phone, PHONE);
        AppHost.click(login, "Sign in");
        assertEquals("Enter the verification code", error(login, R.id.login_code).toString());

        AppHost.click(login, "Get code");
        AppHost.run(500);
        String code = AppHost.backend().smsCode(PHONE);
        assertNotNull(code);
        // Types a six-digit code that is never the real one: 654321 if 123456 was texted,
        // otherwise 123456.
        type(login, R.id.login_code, code.equals("123456") ? "654321" : "123456");
        AppHost.click(login, "Sign in");
        AppHost.run(500);
        assertEquals("The verification code is wrong", error(login, R.id.login_code).toString());
        // A wrong code leaves the member signed out.
        assertFalse(UserManager.getInstance().isLogin(login));

        type(login, R.id.login_code, code);
        AppHost.click(login, "Sign in");
        AppHost.run(500);
        assertTrue(UserManager.getInstance().isLogin(login));
        assertTrue(AppHost.texts(login).contains("No nickname yet"));
        boolean registered = false;
        // Scans every member, and |= keeps the flag true once any record has this phone.
        for (JsonObject member : AppHost.backend().collection("mems")) {
            registered |= PHONE.equals(member.get("phone").getAsString());
        }
        assertTrue(registered);
        assertEquals(PHONE, UserManager.getInstance().getValue(login, "phone"));
    }

    @Test
    public void newMemberGetsThePopupVouchersAfterSignInOnce() {
        // Sign-in as a "sign in to get your vouchers" link opens it (login action 11).
        Activity login = AppHost.start(new Intent(AppHost.app(), AccountActivity.class).putExtra("intent_key_login_action", 11));
        // Login action 11 makes a successful sign-in close the login screen and open the voucher
        // offer.
        typeCodeAndSignIn(login, PHONE);
        assertTrue(login.isFinishing());
        Activity offer = AppHost.followNext();
        assertTrue(String.valueOf(offer), offer instanceof NewMemberVoucherActivity);
        assertTrue(AppHost.texts(offer).toString(), AppHost.texts(offer).toString().contains("New member 8.5 off"));
        offer.findViewById(R.id.onekey_receive).performClick();
        AppHost.run(1000);
        assertTrue(offer.isFinishing());
        // The one-key receive stores both offered vouchers under the member's own vouchers
        // collection, found through his objectId.
        assertEquals(2, AppHost.backend().collection("mems/" + memberField(PHONE, "objectId") + "/vouchers").size());

        // Both are his now: the main screen (AutoGetHelper) asks again and opens nothing.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.run(1500);
        // Exactly two popup-config fetches means the main screen asked a second time.
        assertEquals(2, AppHost.backend().requests().stream().filter(r -> r.equals("GET voucher/popup/config/client")).count());
        // Drains every queued start intent; none may be the new-member voucher screen.
        for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), NewMemberVoucherActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void forgottenPasswordIsResetWithACodeThenSignsIn() {
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        // The phone is typed before "Forgot password" because the code is read for that phone
        // right after the reset screen opens, with no "Get code" click there.
        type(login, R.id.login_phone, "13800000000");
        AppHost.click(login, "Forgot password");
        AppHost.run(500);
        Activity reset = AppHost.followNext();
        assertTrue(reset instanceof ResetPasswordActivity);
        field(reset, R.id.reset_password_code).getEditText().setText(AppHost.backend().smsCode("13800000000"));
        field(reset, R.id.reset_password_pwd).getEditText().setText("abc12345");
        // The repeat differs in its last character, so the mismatch is caught on the screen with
        // no wait for the backend.
        field(reset, R.id.reset_password_repeat_pwd).getEditText().setText("abc12346");
        AppHost.click(reset, "Reset password");
        assertEquals("The two passwords differ", field(reset, R.id.reset_password_repeat_pwd).getError().toString());
        field(reset, R.id.reset_password_repeat_pwd).getEditText().setText("abc12345");
        // The member is typing in the field (Robolectric's activity keeps its own focus record).
        shadowOf(reset).setCurrentFocus(field(reset, R.id.reset_password_repeat_pwd).getEditText());
        AppHost.click(reset, "Reset password");
        AppHost.run(500);
        assertTrue(reset.isFinishing());

        // Switches the login form to password mode; the first password differs from the reset one
        // only in its last digit.
        AppHost.click(login, "Sign in with password");
        type(login, R.id.login_password, "abc12340");
        AppHost.click(login, "Sign in");
        AppHost.run(500);
        assertEquals("Wrong phone number or password", error(login, R.id.login_password).toString());
        type(login, R.id.login_password, "abc12345");
        AppHost.click(login, "Sign in");
        AppHost.run(500);
        // The nickname comes from the member record the backend holds for this phone.
        assertEquals("Demo member", UserManager.getInstance().getNickname(login));
        assertTrue(AppHost.texts(login).contains("Demo member"));
    }

    @Test
    public void mainScreenAccountTabSignsInAndListsTheEntries() {
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The "account" tab shows the same sign-in form inside the main screen.
        tabs.setCurrentTabByTag("account");
        AppHost.run(300);
        assertTrue(AppHost.texts(main).contains("Sign in with password"));

        // A phone number that is not one is refused.
        type(main, R.id.login_phone, "12ab");
        AppHost.click(main, "Get code");
        assertEquals("Enter a valid phone number", error(main, R.id.login_phone).toString());
        assertNull(AppHost.backend().smsCode("12ab"));

        type(main, R.id.login_phone, "13800000000");
        AppHost.click(main, "Get code");
        AppHost.run(500);
        type(main, R.id.login_code, AppHost.backend().smsCode("13800000000"));
        AppHost.click(main, "Sign in");
        AppHost.run(500);
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("Demo member"));
        assertTrue(texts.contains("Settings"));
        assertTrue(texts.contains("Payment records"));
    }

    private static String memberField(String phone, String field) {
        for (JsonObject member : AppHost.backend().collection("mems")) {
            if (phone.equals(member.get("phone").getAsString())) {
                return member.has(field) ? member.get(field).getAsString() : null;
            }
        }
        return null;
    }

    @Test
    public void settingsShowAboutAndCheckForUpdates() {
        // The activity returned by signInWithCode serves as the Context for the settings intent.
        Activity settings = AppHost.start(new Intent(signInWithCode("13800000000"), SettingsActivity.class));
        AppHost.click(settings, "About");
        assertTrue(AppHost.followNext() instanceof AboutActivity);
        AppHost.click(settings, "Version");
        AppHost.run(1000);
        // The version check is seen as a GET in the backend's request log, and its answer is a
        // toast.
        assertTrue(AppHost.backend().requests().toString(), AppHost.backend().requests().contains("GET apps/android/getLastVersion"));
        assertEquals("You are on the latest version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsEditProfileAndSignatureThenLogOut() {
        Activity account = signInWithCode("13800000000");
        AppHost.click(account, "Settings");
        Activity settings = AppHost.followNext();
        assertTrue(settings instanceof SettingsActivity);
        AppHost.click(settings, "Profile");
        Activity profile = AppHost.followNext();

        // AC5: the signature is written on its own screen and handed back.
        AppHost.click(profile, "Signature");
        Activity signature = AppHost.followNext();
        type(signature, R.id.signature, "Fruit lover");
        AppHost.click(signature, "Save");
        assertTrue(signature.isFinishing());
        // Robolectric does not pass results between activities by itself, so the signature
        // screen's result intent is delivered to the profile screen here.
        shadowOf(profile).receiveResult(signature.getIntent(), Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        assertTrue(AppHost.texts(profile).contains("Fruit lover"));

        // An empty nickname is refused on the screen before any save.
        type(profile, R.id.user_info_nickname, "");
        AppHost.click(profile, "Save");
        assertEquals("Enter a nickname", error(profile, R.id.user_info_nickname).toString());
        type(profile, R.id.user_info_nickname, "Ann");
        AppHost.click(profile, "Save");
        AppHost.run(500);
        assertTrue(profile.isFinishing());
        // Saving writes nickName and signature to the member record and also updates the locally
        // kept nickname.
        assertEquals("Ann", memberField("13800000000", "nickName"));
        assertEquals("Fruit lover", memberField("13800000000", "signature"));
        assertEquals("Ann", UserManager.getInstance().getNickname(settings));

        AppHost.click(settings, "Log out");
        AppHost.run(500);
        // Logging out posts to the backend, signs the member out locally and closes settings.
        assertTrue(AppHost.backend().requests().contains("POST mems/logout"));
        assertFalse(UserManager.getInstance().isLogin(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void messagesListOpenAndMarkReadAndWalletMessages() {
        signInWithCode("13800000000");
        // Opens the notice list through its link name rather than an explicit class.
        Activity notices = AppHost.openLink("module.account.message.notice");
        AppHost.run(500);
        List<String> texts = AppHost.texts(notices);
        assertTrue(texts.toString(), texts.contains("Welcome"));
        assertTrue(texts.contains("Maintenance"));
        // The balance message belongs to the wallet list, not the notices.
        assertFalse(texts.contains("Balance added"));

        AppHost.click(notices, "Welcome");
        Activity detail = AppHost.followNext();
        AppHost.run(500);
        assertTrue(AppHost.texts(detail).contains("Welcome to the shop: new members get a voucher."));
        // The first stored message is the one that was opened, and opening it marked it read.
        JsonObject welcome = AppHost.backend().collection("offline/message").get(0);
        assertTrue(welcome.get("read").getAsBoolean());

        // An unread count of 1 is passed in; opening the wallet list marks the third stored
        // message as read.
        Activity wallet = AppHost.start(new Intent(AppHost.app(), WalletMessageActivity.class).putExtra("unread_count", 1));
        AppHost.run(500);
        assertTrue(AppHost.texts(wallet).contains("100.00 was added to your balance."));
        assertTrue(AppHost.backend().collection("offline/message").get(2).get("read").getAsBoolean());
    }

    @Test
    public void payRecordsListAndDetail() {
        Activity account = signInWithCode("13800000000");
        AppHost.click(account, "Payment records");
        Activity records = AppHost.followNext();
        AppHost.run(500);
        assertTrue(AppHost.texts(records).contains("Green Orchard"));
        assertTrue(AppHost.texts(records).contains("45.00"));
        ListView list = records.findViewById(R.id.balance_details_list);
        // Clicks the first row as position 0 with id 0, which opens that record's detail.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppHost.followNext();
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("C20260101001"));
        assertTrue(texts.contains("WeChat Pay"));
    }

    @Test
    public void payRecordsThatCannotLoadSayWhyAndShowTheEmptyList() throws Exception {
        // The backend is out of reach: its port is closed until the next test's backend() opens it again.
        java.io.Closeable server = (java.io.Closeable) System.getProperties().remove("standin.backend.server");
        // Closing the server makes every request from the records screen fail.
        server.close();
        try {
            Activity records = AppHost.start(new Intent(AppHost.app(), PayOrderListActivity.class));
            AppHost.run(1000);
            // A failed load shows a toast, and the list still gets an adapter, so it appears empty
            // rather than missing.
            assertNotNull(ShadowToast.getLatestToast());
            assertNotNull(((ListView) records.findViewById(R.id.balance_details_list)).getAdapter());
        } finally {
            // Runs even if an assertion fails, so the backend is open again for later tests.
            AppHost.backend();
        }
    }

    @Test
    public void memberCardShortcutShowsTheCodesOfTheSignedInMember() {
        // The launcher shortcut's intent (MainActivity.addVipShortcut) opens the card; signed out it asks to sign in.
        Intent shortcut = new Intent("ixdelin.action.goto.form.shortcuts").setPackage(AppHost.app().getPackageName());
        // Started while signed out, the shortcut leads to the sign-in screen.
        AppHost.start(shortcut);
        assertTrue(AppHost.followNext() instanceof AccountActivity);

        signInWithCode("13800000000");
        // The same intent after sign-in opens the member card.
        Activity card = AppHost.start(shortcut);
        AppHost.run(1500);
        List<String> texts = AppHost.texts(card);
        assertTrue(texts.toString(), texts.contains("Card No. 13800000000"));
        assertTrue(texts.contains("Demo member"));
        // The level the sign-in answer carries.
        assertTrue(texts.contains("Member"));
        // The QR code image is drawn; the button below swaps it for the barcode, hiding one view
        // and showing the other.
        assertNotNull(((ImageView) card.findViewById(R.id.vip_qr_code_view)).getDrawable());
        AppHost.click(card, "Show the barcode");
        assertEquals(View.VISIBLE, card.findViewById(R.id.vip_line_code_view).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.vip_qr_code_view).getVisibility());
    }

    @Test
    public void paySuccessShowsAndClosesItself() {
        Activity done = AppHost.start(new Intent(AppHost.app(), PaySuccessActivity.class));
        assertTrue(AppHost.texts(done).contains("Payment succeeded"));
        // 3200 ms gives the success screen time to close itself.
        AppHost.run(3200);
        assertTrue(done.isFinishing());
    }

    @Test
    public void changePhoneProvesBothPhonesWithCodes() {
        Activity account = signInWithCode("13800000000");
        AppHost.click(account, "Settings");
        Activity settings = AppHost.followNext();
        AppHost.click(settings, "Account security");
        Activity secure = AppHost.followNext();
        AppHost.click(secure, "Change phone number");
        Activity change = AppHost.followNext();
        // The current phone is masked as its first three digits, five asterisks and its last
        // three.
        assertTrue(AppHost.texts(change).contains("138*****000"));
        change.findViewById(R.id.change_phone_btn).performClick();
        Activity oldCode = AppHost.followNext();
        AppHost.click(oldCode, "Get code");
        AppHost.run(500);
        // Same trick as the code sign-in test: a code that cannot match, using 111111 if 000000
        // was texted.
        type(oldCode, R.id.code_input, "000000".equals(AppHost.backend().smsCode("13800000000")) ? "111111" : "000000");
        AppHost.click(oldCode, "Next");
        AppHost.run(500);
        assertEquals("The verification code is wrong", error(oldCode, R.id.code_input).toString());
        type(oldCode, R.id.code_input, AppHost.backend().smsCode("13800000000"));
        AppHost.click(oldCode, "Next");
        AppHost.run(500);

        Activity newPhone = AppHost.followNext();
        // A Singapore number: the code goes to it with its country code.
        newPhone.findViewById(R.id.login_tel_area).performClick();
        // Built by hand and returned as the area picker's result to the activity the area button
        // started for a result.
        com.ixdelin.mobile.module.common.models.CountryArea singapore = new com.ixdelin.mobile.module.common.models.CountryArea();
        singapore.setCountry("Singapore");
        singapore.setCode("+65");
        shadowOf(newPhone).receiveResult(shadowOf(newPhone).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_select_area", singapore));
        field(newPhone, R.id.new_phone_et).getEditText().setText("91234567");
        // As on the reset screen, the field must hold focus before "Next" acts.
        shadowOf(newPhone).setCurrentFocus(field(newPhone, R.id.new_phone_et).getEditText());
        AppHost.click(newPhone, "Next");
        AppHost.run(500);
        Activity newCode = AppHost.followNext();
        AppHost.click(newCode, "Get code");
        AppHost.run(500);
        // The code is sent to the country code joined to the digits, "+65" plus "91234567".
        type(newCode, R.id.code_input, AppHost.backend().smsCode("+6591234567"));
        AppHost.click(newCode, "Next");
        AppHost.run(500);
        assertTrue(newCode.isFinishing());
        // Both the local member data and the backend record now carry the new phone; the record
        // keeps its nickname.
        assertEquals("+6591234567", UserManager.getInstance().getValue(newCode, "phone"));
        assertEquals("Demo member", memberField("+6591234567", "nickName"));
    }

    @Test
    public void redeemCodeIsUsedOnce() {
        Activity account = signInWithCode("13800000000");
        // The screen a scanned "voucher=CODE" opens (type 1 is a voucher code).
        Intent scanned = new Intent(AppHost.app(), RedeemCodeActivity.class)
                .putExtra("intent_key_code", "voucher=FRUIT2026").putExtra("intent_key_type", 1);
        Activity redeem = AppHost.start(scanned);
        assertTrue(AppHost.texts(redeem).contains("FRUIT2026"));
        AppHost.click(redeem, "Redeem");
        AppHost.run(800);
        assertEquals("The voucher is yours", ShadowToast.getTextOfLatestToast());
        assertTrue(redeem.isFinishing());
        // Redeeming sets usedBy on the code record.
        assertNotNull(AppHost.backend().collection("mall/exchange/code").get(0).get("usedBy"));

        // The same intent again: the second try is refused and the screen stays open.
        Activity again = AppHost.start(scanned);
        AppHost.click(again, "Redeem");
        AppHost.run(800);
        assertEquals("This code has been used", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // The voucher the code names is his: listed under Usable.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(account, "My vouchers");
        Activity vouchers = AppHost.followNext();
        AppHost.run(1000);
        assertTrue(AppHost.texts(vouchers).toString(), AppHost.texts(vouchers).contains("Usable (1)"));
        // The redeemed code's voucher is the single usable one.
        assertTrue(AppHost.texts(vouchers).contains("New member ¥10 off"));
    }

    @Test
    public void voucherCodeExchangeNeedsACode() {
        signInWithCode("13800000000");
        // AC8: the exchange screen as My vouchers opens it for the mall's codes (type 2).
        Activity exchange = AppHost.start(new Intent(AppHost.app(), VoucherExchangeActivity.class).putExtra("type", 2));
        // The redeem button stays disabled while no code has been typed.
        assertFalse(exchange.findViewById(R.id.exchange_btn).isEnabled());
        type(exchange, R.id.voucher_code, "NOPE");
        AppHost.click(exchange, "Redeem");
        AppHost.run(800);
        // An unknown code gets a toast and is refused, and the same screen then accepts a valid
        // code.
        assertEquals("No such exchange code", ShadowToast.getTextOfLatestToast());
        type(exchange, R.id.voucher_code, "FRUIT2026");
        AppHost.click(exchange, "Redeem");
        AppHost.run(800);
        assertEquals("The voucher is yours", ShadowToast.getTextOfLatestToast());
        assertTrue(exchange.isFinishing());
    }
}
