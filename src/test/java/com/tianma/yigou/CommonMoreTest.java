/*
 * Drives less-used shared screens through their real activities against the test backend. Covered
 * here are the cashier's pay result, third-party web payment, the privacy page, rule pages,
 * address search, file and album pickers, the resource-pack download, the "more" tab and the push
 * setting. When one screen starts another for a result, the test starts the second screen itself.
 * It then feeds the second screen's result code and intent back with receiveResult, because
 * nothing routes the result on its own here. setUp resets the backend and removes any stored
 * member, so each test starts signed out and signs in only if it needs a member. Waits are made by
 * AppHost.run with a time in milliseconds, letting background work and delayed tasks finish.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.appmaker.activities.GuideActivity;
import com.ixdelin.mobile.appmaker.activities.LoadResActivity;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.PushSettingActivity;
import com.ixdelin.mobile.module.account.activities.SettingsActivity;
import com.ixdelin.mobile.module.business.activities.CashierInputActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.activities.ThridPayWebViewActivity;
import com.ixdelin.mobile.module.common.activities.UserDeliverySearchActivity;
import com.ixdelin.mobile.module.common.activities.WebViewNormalActivity;
import com.ixdelin.mobile.module.common.adapters.PayTypeAdapter;
import com.ixdelin.mobile.module.common.initializers.PayInit;
import com.ixdelin.mobile.module.common.multi_image_selector.FileSelectorActivity;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;


/** More common screens: pay results and web pay, web pages, rules, address search, pickers, the resource pack, the "more" tab, push settings. */
@RunWith(RobolectricTestRunner.class)
public class CommonMoreTest {

    /**
     * Every test starts with fresh backend data and no signed-in member.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(AppHost.app().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The cashier is opened directly with the extras a shop link would carry: channel type "3" and
     * no pay types.
     */
    @Test
    public void aShopPaidOnlineShowsThePaymentDoneAndClosesItself() {
        AppHost.signIn("13800000000");
        Activity cashier = AppHost.start(new Intent(AppHost.app(), CashierInputActivity.class).putExtra("cashierName", "Green Orchard")
                .putExtra("mallId", "101").putStringArrayListExtra("channelTypes", new ArrayList<>(Arrays.asList("3")))
                .putStringArrayListExtra("payTypes", new ArrayList<String>()));
        ((EditText) cashier.findViewById(R.id.et_money)).setText("12.5");
        AppHost.click(cashier, "Pay");
        AppHost.run(1500);
        // Paying at the cashier starts PayActivity for a result; the test then answers it with
        // RESULT_OK as if the payment went through.
        ShadowActivity.IntentForResult pay = shadowOf(cashier).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        shadowOf(cashier).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertTrue(cashier.isFinishing());
        Activity done = AppHost.followNext();
        assertTrue(done instanceof PaySuccessActivity);
        assertTrue(AppHost.texts(done).contains("Payment succeeded"));
        // The success screen is still open after 2000 ms and finished by 3200 ms, so it closes
        // itself on a timer between those two marks.
        AppHost.run(2000);
        assertFalse(done.isFinishing());
        AppHost.run(1200);
        assertTrue(done.isFinishing());
    }

    @Test
    public void thePrivacyPolicyOpensFromTheConsentDialogAsAPage() {
        // A fresh launch shows the consent dialog, whose "Privacy policy" link opens the policy
        // page.
        Activity launch = AppHost.launch();
        AppHost.click(launch, "Privacy policy");
        AppHost.run(800);
        Activity page = AppHost.followNext();
        assertTrue(page instanceof WebViewNormalActivity);
        assertTrue(AppHost.texts(page).toString(), AppHost.texts(page).contains("Privacy policy"));
        WebView webView = page.findViewById(R.id.webview_normal);
        // The policy is loaded into the web view as data with a base URL, not fetched from a link,
        // so its text is read from the last loadDataWithBaseURL call.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("It does not share them with anyone else."));
        // The page has no history: back leaves it, and the consent is still to be given.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertFalse(launch.isFinishing());
        // Leaving the policy page must not count as consent: the first-run flag stays false.
        assertFalse(PrefUtil.getBoolean(AppHost.app(), "", "first_times_into_app", false));
    }

    /** Searches the address list through its search screen, as the member types the keyword. */
    private static void searchAddresses(Activity list, String keyword) {
        list.findViewById(R.id.search).performClick();
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        Activity search = AppHost.start(next.intent);
        assertTrue(search instanceof UserDeliverySearchActivity);
        EditText input = search.findViewById(R.id.search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        shadowOf(list).receiveResult(next.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppHost.run(800);
    }

    /**
     * The address search is switched off by a boolean resource, so the shadow turns it on for this
     * test only. The finally block clears it again so that later tests see the default value.
     */
    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void theAddressesAreSearchedByKeyword() {
        StoreTest.FlavourResources.booleans.put(R.bool.address_search_enable, true);
        try {
            AppHost.signIn("13800000000");
            Activity list = AppHost.start(new Intent(AppHost.app(), AddressActivity.class));
            assertTrue(AppHost.texts(list).contains("Demo member"));
            // "Harbour" matches none of the member's addresses, and the list shows its empty
            // message; "Market" brings the address back.
            searchAddresses(list, "Harbour");
            assertFalse(AppHost.texts(list).contains("Demo member"));
            assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("No address found"));
            searchAddresses(list, "Market");
            assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Demo member"));
        } finally {
            StoreTest.FlavourResources.booleans.clear();
        }
    }

    @Test
    public void aThirdPartyChannelIsPaidOnItsWebPage() {
        // PayInit sets up the payment channels that the pay screen lists; without it the "Bank
        // card" row would be missing.
        new PayInit().init(AppHost.app());
        AppHost.signIn("13800000000");
        Intent intent = new Intent(AppHost.app(), PayActivity.class).putExtra("payType", 10).putExtra("bilNum", "B-7")
                .putExtra("order_subject", "100 coins").putExtra("order_price", 1990L).putExtra("objectId", "p1");
        Activity pay = AppHost.start(intent);
        ListView channels = pay.findViewById(R.id.pay_list_view);
        // The adapter can hold rows that are not PayTypeItem, so each item's type is checked
        // before its name is compared.
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            Object item = channels.getAdapter().getItem(i);
            if (item instanceof PayTypeAdapter.PayTypeItem && "Bank card".equals(((PayTypeAdapter.PayTypeItem) item).name)) {
                channels.performItemClick(null, i, i);
            }
        }
        AppHost.click(pay, "Pay now");
        AppHost.run(1500);
        // Paying creates a bill in the backend first; its objectId and channel must match what the
        // web page is opened with.
        String bill = AppHost.backend().collection("pay/bill").get(0).get("objectId").getAsString();
        assertEquals("bankcard", AppHost.backend().collection("pay/bill").get(0).get("channel").getAsString());
        ShadowActivity.IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
        Activity page = AppHost.start(next.intent);
        assertTrue(page instanceof ThridPayWebViewActivity);
        assertTrue(AppHost.texts(page).contains("Pay now"));
        WebView webView = page.findViewById(R.id.webview_normal);
        Uri opened = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/pay/bankcard", opened.getPath());
        assertEquals("B-7", opened.getQueryParameter("billNum"));
        assertEquals(bill, opened.getQueryParameter("id"));
        // The channel page gets the bill number, the bill's id and the total in hundredths (1990
        // is ¥19.90) as query parameters.
        assertEquals("1990", opened.getQueryParameter("totalFee"));
        // Another page of the channel stays in the web view; its "paid" page closes it, and the pay screen.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:18080/pay/bankcard/otp"));
        assertFalse(page.isFinishing());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:18080/pay/bankcard/paySuccess"));
        assertTrue(page.isFinishing());
        // Forwarding the web page's result makes the pay screen finish with RESULT_OK.
        shadowOf(pay).receiveResult(next.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void aWebPaymentCancelledOnItsPageComesBackUnpaid() {
        Activity page = AppHost.start(new Intent(AppHost.app(), ThridPayWebViewActivity.class)
                .putExtra("intent_key_url", "http://localhost:18080/pay/bankcard?billNum=B-8").putExtra("intent_key_title", "Pay now"));
        WebView webView = page.findViewById(R.id.webview_normal);
        // The channel's "payCancel" path is caught like the success path, but the page finishes
        // with RESULT_CANCELED.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:18080/pay/bankcard/payCancel"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    /**
     * RuleActivity chooses how to show its text from the extras. With intent_key_is_html the text
     * is rendered as HTML under the given title. With intent_key_is_group it is shown as plain
     * text under the default title "Rules".
     */
    @Test
    public void rulesAreShownAsTheirCallerSendsThem() {
        // The shop pick-up agreement of the order confirmation: HTML under its own title.
        Activity rules = AppHost.start(new Intent(AppHost.app(), RuleActivity.class).putExtra("intent_key_is_html", true)
                .putExtra("intent_key_title", "Pick-up agreement").putExtra("intent_key_rule", "<p>Collect within <b>3 days</b>.</p>"));
        assertTrue(AppHost.texts(rules).toString(), AppHost.texts(rules).containsAll(Arrays.asList("Pick-up agreement", "Collect within 3 days.")));
        // The group-buy tiers of the product page, as plain text under the default title.
        rules = AppHost.start(new Intent(AppHost.app(), RuleActivity.class).putExtra("intent_key_is_group", true)
                .putExtra("intent_key_rule", "2 to 4 items: 9.90 each; 5 items or more: 8.90 each;"));
        assertTrue(AppHost.texts(rules).toString(), AppHost.texts(rules).containsAll(Arrays.asList("Rules", "2 to 4 items: 9.90 each; 5 items or more: 8.90 each;")));
        // A group with no rules shows no empty box.
        rules = AppHost.start(new Intent(AppHost.app(), RuleActivity.class).putExtra("intent_key_is_group", true));
        // With no rule text, the title is the only text on the screen.
        assertEquals(Arrays.asList("Rules"), AppHost.texts(rules));
    }

    @Test
    public void aPickedFileIsCopiedForItsCaller() throws Exception {
        // The one-element array holds the callback's path, because a lambda can only assign to an
        // element of an effectively final variable.
        final String[] picked = new String[1];
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FileSelectorActivity.launch(caller, path -> picked[0] = path);
        Activity selector = AppHost.followNext();
        // The selector opens the system chooser with ACTION_GET_CONTENT; the chosen file comes
        // back in that request's result.
        Intent chooser = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        File report = file("report.pdf", "%PDF-1.4 shop licence".getBytes(StandardCharsets.UTF_8));
        shadowOf(selector).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        assertTrue(selector.isFinishing());
        // The picked file is copied into the app's cache directory, and the callback gets the
        // copy's path with the same bytes.
        assertTrue(picked[0].startsWith(AppHost.app().getCacheDir().getPath()));
        assertEquals("%PDF-1.4 shop licence", new String(Files.readAllBytes(new File(picked[0]).toPath()), StandardCharsets.UTF_8));

        // Nothing chosen: the caller hears nothing.
        picked[0] = null;
        FileSelectorActivity.launch(caller, path -> picked[0] = path);
        selector = AppHost.followNext();
        // A cancelled chooser finishes the selector without calling the callback, so picked stays
        // null.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(selector.isFinishing());
        assertNull(picked[0]);
    }

    @Test
    public void aPickUpCodePickedFromTheAlbumChecksTheOrderOff() throws Exception {
        // The scanner needs camera and storage permissions before it opens the album.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity scanner = AppHost.start(new Intent("ixdelin.action.goto", Uri.parse("yigou://app.scan")).putExtra("fromWhere", 5));
        scanner.findViewById(R.id.ll_pick).performClick();
        AppHost.run(300);
        assertTrue(AppHost.click(scanner, "Album"));
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals("image/*", chooser.intent.getType());
        // The album chooser asks for any image type under request code 101, and the results below
        // are sent back on that request.
        assertEquals(101, chooser.requestCode);

        // A picture with no code in it is refused.
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        // A blank 200×200 PNG holds no readable code: the scanner shows a toast and stays open.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, blank);
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("blank.png", blank.toByteArray()))));
        assertEquals("No code could be read", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        ByteArrayOutputStream code = new ByteArrayOutputStream();
        // A code image made by CodeUtils is decoded from the album picture and sent to the
        // backend. Order 5004 then moves to status 4, and the scanner closes.
        CodeUtils.createImage("881234", 300, 300, null).compress(Bitmap.CompressFormat.PNG, 100, code);
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("code.png", code.toByteArray()))));
        AppHost.run(1000);
        assertTrue(scanner.isFinishing());
        assertEquals(4, AppHost.backend().collection("mems/1/mallOrders").stream()
                .filter(o -> o.get("id").getAsString().equals("5004")).findFirst().get().get("orderStatus").getAsInt());
    }

    @Test
    public void aNewResourcePackIsDownloadedAndUnpackedBeforeTheApp() throws Exception {
        // The platform publishes a pack; the next start fetches it before the app opens.
        String pack = "http://localhost:" + com.tianma.yigou.backend.StandInBackend.PORT + "/files/res/pack-2.zip";
        // Publishing a pack through the backend means the next launch finds a zip to fetch before
        // the app opens.
        AppHost.send("PUT", "apps/custom/zipResource", "{\"status\": 1, \"zipUrl\": \"" + pack + "\"}");
        Activity launch = AppHost.launch();
        AppHost.click(launch, launch.getString(R.string.privacy_dialog_agree));
        AppHost.run(1500);
        Activity load = AppHost.followNext();
        assertTrue(load instanceof LoadResActivity);
        AppHost.run(1500);
        // The zip is unpacked into the app's "custom" directory, and its URL is stored under
        // custom/zipUrl so the same pack is not fetched again.
        File custom = FileUtils.getDirectory(AppHost.app(), "custom");
        assertEquals("Fresh goods, delivered the same day", new String(Files.readAllBytes(new File(custom, "guide/welcome.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(pack, PrefUtil.getString(AppHost.app(), "custom", "zipUrl", ""));
        assertTrue(load.isFinishing());
        assertTrue(AppHost.followNext() instanceof GuideActivity);

        // A pack that cannot be fetched: the screen says so and offers to go on without it.
        load = AppHost.start(new Intent(AppHost.app(), LoadResActivity.class).putExtra("intent_key_zip_url", pack.replace("pack-2", "pack-3")));
        AppHost.run(1000);
        assertTrue(AppHost.texts(load).toString(), AppHost.texts(load).containsAll(Arrays.asList("The resources could not be downloaded", "Try again", "Enter the app")));
        // A failed download leaves the stored URL at the last pack that was unpacked.
        assertEquals(pack, PrefUtil.getString(AppHost.app(), "custom", "zipUrl", ""));
        AppHost.click(load, "Enter the app");
        assertTrue(load.isFinishing());
        assertTrue(AppHost.followNext() instanceof MainActivity);
    }

    @Test
    public void modulesPastTheFourthTabAreListedUnderMoreAndEachOpens() {
        // This build switches on more than five modules: the fifth tab is "more".
        Activity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("More"));
        assertFalse(AppHost.texts(main).contains("Service"));
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        AppHost.run(300);
        RecyclerView list = (RecyclerView) ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("more").getView();
        // The RecyclerView only creates item views once it is measured and laid out; without this,
        // clicking a module title would find nothing.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        java.util.List<com.ixdelin.mobile.module.common.models.Module> modules = com.ixdelin.mobile.module.common.utils.ActionUtil.loadModules(main);
        // Modules are put in ascending order: the first four fill the tabs and the rest are listed
        // under "more", so the list holds size − 4 items.
        java.util.Collections.sort(modules, (a, b) -> a.getOrder() - b.getOrder());
        assertEquals(modules.size() - 4, list.getAdapter().getItemCount());
        for (com.ixdelin.mobile.module.common.models.Module module : modules.subList(4, modules.size())) {
            assertTrue(module.getTitle(), AppHost.click(main, module.getTitle()));
            Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals("yigou://module." + module.getModule() + ".main", next.getDataString());
            Activity screen = AppHost.start(next);
            assertFalse(module.getTitle(), screen.isFinishing());
        }
    }

    @Test
    public void thePushChoiceIsKept() {
        AppHost.signIn("13800000000");
        Activity settings = AppHost.start(new Intent(AppHost.app(), SettingsActivity.class));
        AppHost.click(settings, "Push messages");
        Activity push = AppHost.followNext();
        assertTrue(push instanceof PushSettingActivity);
        assertTrue(AppHost.texts(push).toString(), AppHost.texts(push).contains("Push messages"));
        CompoundButton toggle = push.findViewById(R.id.push_setting_switch);
        // Push messages are on by default.
        assertTrue(toggle.isChecked());
        AppHost.click(push, "Receive push messages");
        // Turning the switch off is saved at once as push/enabled = false.
        assertFalse(PrefUtil.getBoolean(AppHost.app(), "push", "enabled", true));
        push = AppHost.start(new Intent(AppHost.app(), PushSettingActivity.class));
        // A newly started settings screen reads the saved choice, so the switch shows off.
        assertFalse(((CompoundButton) push.findViewById(R.id.push_setting_switch)).isChecked());
    }
}
