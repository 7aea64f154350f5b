/*
 * Robolectric tests that drive the common module's screens through AppHost: each test starts
 * activities, clicks or types in them, runs the main looper for a set time with AppHost.run, and
 * then checks toasts, result intents and the records the backend stored. setUp resets the backend
 * and removes the stored user, so every test starts signed out with empty collections. Several
 * tests set static fields on SDK classes (PayTask, UPPayAssistEx, AMapLocationClient, PoiSearch,
 * StoreTest.FlavourResources) and put them back in finally blocks so the next test sees the usual
 * values. startForResult and returnResult replay a start-for-result round trip by hand, because
 * Robolectric only records the intent of an activity started for a result and never runs that
 * activity.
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
import android.widget.ListView;

import android.Manifest;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.activities.NewMemberVoucherActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.PresellRuleActivity;
import com.ixdelin.mobile.module.common.activities.DevActivity;
import com.ixdelin.mobile.module.common.activities.RemarkActivity;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.activities.SelectAddressActivity;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.models.LocationAddress;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import android.location.LocationManager;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.activities.WebViewNormalActivity;
import com.ixdelin.mobile.module.common.initializers.PayInit;
import com.ixdelin.mobile.module.common.models.HomeNewPolicyVoucher;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.initializers.AddressDBInit;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import android.app.Notification;
import android.app.NotificationManager;
import android.webkit.WebViewClient;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.PayStatusActivity;
import com.ixdelin.mobile.module.common.activities.ProductCheckDetailActivity;
import com.ixdelin.mobile.module.common.adapters.PayTypeAdapter;
import com.ixdelin.mobile.module.common.pay.MLPaypalActivity;
import com.ixdelin.mobile.module.common.pay.MLUnionPaymentActivity;
import com.ixdelin.mobile.module.common.utils.ChatPreferences;
import com.maxleap.im.MLParrot;
import com.maxleap.im.entity.Message;
import com.unionpay.UPPayAssistEx;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The common module's screens: addresses, payment, scanner, web pages, viewers, rules, remarks. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Before
    public void setUp() throws Exception {
        // Collection sizes and indexes such as get(0) and get(1) in the tests below hold only
        // because every test starts from a freshly reset backend.
        AppHost.backend().reset();
        // Removing the stored "user_json" signs out whoever the last test left signed in; tests
        // that need a member call AppHost.signIn, and one writes this same key directly.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /**
     * Sets the text without key events, so any text watchers still fire; the view with that id
     * must be an EditText or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the screen the caller asked for with a result. */
    @SuppressWarnings("unchecked")
    private static Activity startForResult(ShadowActivity.IntentForResult next) {
        // Robolectric keeps only the intent; this builds the named activity from its explicit
        // component, so an intent with no component fails with a NullPointerException.
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume with the caller's
            // intent, so its extras are read as in a real launch.
            Activity activity = Robolectric.buildActivity(type, next.intent).setup().get();
            // Gives work the new screen posted while starting 300 ms to run before the caller
            // touches it.
            AppHost.run(300);
            return activity;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so the helper can be called from tests without a throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result of the finished screen back to its caller. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult next, Activity callee) {
        // The callee must already have called finish(); otherwise its result code and intent are
        // not final and handing them back would test nothing.
        assertTrue(callee.isFinishing());
        // receiveResult finds the request code by the original intent, so the caller's
        // onActivityResult gets the same request code it used when starting the callee.
        shadowOf(caller).receiveResult(next.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Lets the caller's reaction to the result, such as reloading a list, finish before the
        // test checks it.
        AppHost.run(300);
    }

    @Test
    public void addressesAreAddedMadeDefaultAndDeleted() {
        // Address screens are opened only after AddressDBInit has run and 1.5 s of its posted work
        // has been let through.
        new AddressDBInit().init(AppHost.app());
        AppHost.run(1500);
        // The member signed in here is record "1" in "mems", which is why the paths below read
        // "mems/1/...".
        AppHost.signIn("13800000000");
        // The list opens with the member's existing address, whose row shows the name "Demo
        // member".
        Activity list = AppHost.start(new Intent(AppHost.app(), AddressActivity.class));
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Demo member"));

        AppHost.click(list, "Add address");
        // The "Add address" click starts the editor for a result; the recorded intent is later
        // needed to hand the editor's answer back.
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        Activity add = startForResult(next);
        // Validation runs in order: an empty receiver is refused first, then a phone such as
        // "12ab" is refused, and only then is the form saved.
        AppHost.click(add, "Save");
        assertEquals("Please enter the receiver", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_address_name, "Ann Smith");
        type(add, R.id.add_address_tel, "12ab");
        AppHost.click(add, "Save");
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_address_tel, "13911112222");
        type(add, R.id.add_address_street, "5 Garden Road");
        AppHost.click(add, "Set as default address");
        // The looper is run for 1 s so the save request completes and the editor finishes before
        // its result is handed back.
        AppHost.click(add, "Save");
        AppHost.run(1000);
        returnResult(list, next, add);

        List<JsonObject> stored = AppHost.backend().collection("mems/1/addresses");
        // The existing address plus Ann's makes two; Ann's, added last, is at index 1 of the
        // stored collection.
        assertEquals(2, stored.size());
        JsonObject ann = stored.get(1);
        assertEquals("5 Garden Road", ann.get("street").getAsString());
        // The member's addressIds keeps the old id "301" first and appends the new one;
        // ann.get("id") prints its JSON form, so the expected text matches whether the id is
        // stored as a string or a number.
        assertEquals("[\"301\"," + ann.get("id") + "]", addressIds());
        // Ticking "Set as default address" before saving makes the new address the default the
        // UserManager reports.
        assertEquals(ann.get("id").getAsString(), UserManager.getInstance().getDefaultAddressId(AppHost.app()));
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Ann Smith"));

        // Long press deletes, after the confirmation.
        ListView listView = list.findViewById(R.id.address_list);
        // The listener is called directly with a null view and position 0, the top row, which here
        // is Ann's newer address as the later checks show.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        // The long press only opens a confirmation; nothing is deleted until its "Delete" button
        // is clicked.
        AppHost.click(list, "Delete");
        AppHost.run(1000);
        assertEquals(1, AppHost.backend().collection("mems/1/addresses").size());
        assertFalse(AppHost.texts(list).contains("Ann Smith"));
        // After the delete, the member's addressIds holds just the id of the address that is left.
        assertEquals("[" + AppHost.backend().collection("mems/1/addresses").get(0).get("id") + "]", addressIds());
    }

    @Test
    public void aLongPressAmongAddressesOutOfRangeDeletesThePressedOne() throws Exception {
        new AddressDBInit().init(AppHost.app());
        AppHost.run(1500);
        AppHost.signIn("13800000000");
        // Ann's address is added through the backend, not through the editor, so the screen lists
        // two addresses when it opens.
        AppHost.send("POST", "mems/1/addresses", "{\"name\": \"Ann Smith\", \"tel\": \"13911112222\", \"street\": \"5 Garden Road\", \"latitude\": 39.9, \"longitude\": 116.4}");
        // A shop in Shanghai delivering within 5 km: the member's own address is in range, Ann's (newer, listed
        // first) in Beijing is not, so the one row in range is the second address.
        com.ixdelin.mobile.module.common.models.MallScope scope = new Gson().fromJson(
                "{\"distScopeType\": 1, \"latitude\": 31.23, \"longitude\": 121.47, \"distScope\": [{\"lat\": 31.23, \"lng\": 121.47, \"r\": 5000}]}",
                com.ixdelin.mobile.module.common.models.MallScope.class);
        // intent_choose_key opens the list in choosing mode and intent_scope carries the shop's
        // delivery area, which splits the rows into those in range and those out of range.
        Activity list = AppHost.start(new Intent(AppHost.app(), AddressActivity.class).putExtra("intent_choose_key", true).putExtra("intent_scope", scope));
        ListView listView = list.findViewById(R.id.address_list);
        // Position 0 is the top row as shown; the record left afterwards is Ann's, so the press
        // removed the member's own in-range address and not whichever address comes first in the
        // stored order.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        AppHost.click(list, "Delete");
        AppHost.run(1000);
        List<JsonObject> left = AppHost.backend().collection("mems/1/addresses");
        assertEquals(1, left.size());
        assertEquals("Ann Smith", left.get(0).get("name").getAsString());
    }

    /** The addressIds of member 1's record. */
    private static String addressIds() {
        for (JsonObject member : AppHost.backend().collection("mems")) {
            if ("1".equals(member.get("id").getAsString())) {
                return String.valueOf(member.get("addressIds"));
            }
        }
        return null;
    }

    /** The pay screen as the knowledge-coin top-up opens it (payType 10). */
    private static Intent payIntent(String billNum) {
        // The price is in hundredths of a yuan, as the top-up test shows where "45元" is sent as
        // 4500, so 1990 is 19.90; "objectId" names the coin package being bought.
        return new Intent(AppHost.app(), PayActivity.class).putExtra("payType", 10).putExtra("bilNum", billNum)
                .putExtra("order_subject", "100 coins").putExtra("order_price", 1990L).putExtra("objectId", "p1");
    }

    @Test
    public void payingByAlipayStoresTheBillAndReportsTheAnswer() {
        // PayInit sets up the payment channels; each pay test calls it before opening the pay
        // screen.
        new PayInit().init(AppHost.app());
        // Nobody signed in: refused before a bill is made.
        Activity pay = AppHost.start(payIntent("B-1"));
        AppHost.click(pay, "Pay now");
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        // A collection that was never written can come back as null, so both null and empty count
        // as "no bill made".
        assertTrue(AppHost.backend().collection("pay/bill") == null || AppHost.backend().collection("pay/bill").isEmpty());

        AppHost.signIn("13800000000");
        pay = AppHost.start(payIntent("B-2"));
        // Alipay is listed and, with no other channel chosen, is the one "Pay now" uses.
        assertTrue(AppHost.texts(pay).toString(), AppHost.texts(pay).contains("Alipay"));
        AppHost.click(pay, "Pay now");
        // 1.5 s lets the bill request and the Alipay answer both be handled.
        AppHost.run(1500);
        // The Alipay stand-in answers "cancelled": the bill exists, the payment failed.
        assertEquals("B-2", AppHost.backend().collection("pay/bill").get(0).get("billNum").getAsString());
        assertEquals("ali_app", AppHost.backend().collection("pay/bill").get(0).get("channel").getAsString());
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        // On a failed payment the pay screen closes itself after the toast.
        assertTrue(pay.isFinishing());

        // PayTask.resultStatus is static, so it is set before the screen opens and put back in
        // finally, keeping later tests on the failing answer the first half of this test used.
        PayTask.resultStatus = "9000";
        try {
            pay = AppHost.start(payIntent("B-3"));
            AppHost.click(pay, "Pay now");
            AppHost.run(1500);
            assertEquals(AppHost.app().getString(R.string.activity_pay_success), ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
            // Alipay's server told the backend of the paid bill only.
            assertFalse(AppHost.backend().collection("pay/bill").get(0).has("paidAt"));
            assertTrue(AppHost.backend().collection("pay/bill").get(1).has("paidAt"));
        } finally {
            PayTask.resultStatus = "6001";
        }
    }

    @Test
    public void scannedCodesAreRouted() {
        // The camera permission is granted before the scanner opens so the capture fragment is
        // placed in its container.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        // The community check-off scan, opened as the order search opens it.
        Intent link = new Intent("ixdelin.action.goto", Uri.parse("yigou://app.scan")).putExtra("fromWhere", 5);
        Activity scanner = AppHost.start(link);
        assertTrue(scanner instanceof ScannerActivity);
        CaptureFragment camera = (CaptureFragment) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fl_my_container);

        // An empty scan result is refused with a toast and sends no request.
        camera.found("");
        assertEquals("No code could be read", ShadowToast.getTextOfLatestToast());
        // An unknown pick-up code: the server refuses the check-off and the screen stays.
        camera = (CaptureFragment) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // Any other plain code is taken as a pick-up code and sent to the check-off endpoint; the
        // backend's request log holds entries as "METHOD path".
        camera.found("NO-SUCH-ORDER");
        AppHost.run(800);
        // A refused check-off leaves the scanner open for another try.
        assertFalse(scanner.isFinishing());
        assertTrue(AppHost.backend().requests().contains("POST new/mall/orders/community/chargedOff/NO-SUCH-ORDER"));

        camera = (CaptureFragment) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // A code of the form "voucher=X" opens the voucher exchange with X as the exchange code.
        camera.found("voucher=SPRING10");
        // getNextStartedActivity removes the intent it returns, so each check below sees only
        // activities started since the previous check.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("com.ixdelin.mobile.module.account.activities.VoucherExchangeActivity", next.getComponent().getClassName());
        assertEquals("SPRING10", next.getStringExtra("exchange_code"));
        // The mall's codes in this build: the code is sent to the mall's exchange and answered.
        Activity exchange = AppHost.start(next);
        AppHost.click(exchange, "Redeem");
        AppHost.run(800);
        assertTrue(AppHost.backend().requests().contains("PUT mall/exchange/code/exchange/SPRING10"));
        assertEquals("No such exchange code", ShadowToast.getTextOfLatestToast());

        // The scanner is opened again before the next scan rather than reusing the one that
        // handled the voucher code.
        scanner = AppHost.start(link);
        camera = (CaptureFragment) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // A code starting with "/maxh5" is a path on the app's web host, so it is opened in
        // WebViewNormalActivity with that host in front of it.
        camera.found("/maxh5/spa/page");
        next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WebViewNormalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.test.com/maxh5/spa/page", next.getStringExtra("url"));
    }

    @Test
    public void webPagesHandTheirLinksToTheApp() {
        Activity page = AppHost.start(new Intent(AppHost.app(), WebViewActivity.class)
                .putExtra("intent_key_url", "http://web.example/page").putExtra("intent_key_title", "Offers"));
        WebView webView = page.findViewById(R.id.common_webview);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "yigou://module.business.cart"));
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("ixdelin.action.goto", next.getAction());
        assertEquals("yigou://module.business.cart", next.getDataString());

        // Any other outside address is handed to a new WebViewNormalActivity instead of replacing
        // the current page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://localhost/other"));
        next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WebViewNormalActivity.class.getName(), next.getComponent().getClassName());
        // The page's own address is not opened again.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://web.example/page"));
        // The page's own address is also claimed (true), but nothing is started for it, so the
        // queue of started activities stays empty.
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());

        // A product's detail page: its content is shown, and its links go to the app.
        page = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.business.activities.DetailWebviewActivity.class)
                .putExtra("content", "<p>Sweet oranges</p>"));
        // The detail screen creates its WebView at run time and adds it as the container's first
        // child, so it is found by position, not by id.
        webView = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);
        // The product content is loaded as data with a base URL, not fetched from an address.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Sweet oranges"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yigou://module.business.cart"));
        assertEquals("yigou://module.business.cart", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());

        // A signed-in member's session goes to no other site than the one it belongs to.
        AppHost.signIn("13800000000");
        page = AppHost.start(new Intent(AppHost.app(), WebViewActivity.class).putExtra("intent_key_url", "http://localhost:18080/page?from=maxdocker"));
        webView = page.findViewById(R.id.common_webview);
        // The loaded address must not carry the member's session token; the message shows the
        // address if it does.
        assertFalse(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("maxleap_sessiontoken"));
    }

    @Test
    public void newMemberVouchersAreClaimed() {
        // The offer is built from JSON the same way the home screen's offer would be, and is
        // passed to the screen as an extra with is_policy set.
        HomeNewPolicyVoucher offer = new Gson().fromJson("{\"name\":\"Welcome\",\"vouchers\":[{\"objectId\":\"v1\",\"name\":\"New member ¥10 off\","
                + "\"faceValue\":1000,\"manJian\":true,\"manJianMoney\":9900}]}", HomeNewPolicyVoucher.class);
        Intent intent = new Intent(AppHost.app(), NewMemberVoucherActivity.class).putExtra("is_policy", true).putExtra("policy_voucher", offer);
        // Not signed in: the server refuses, the screen stays.
        Activity screen = AppHost.start(intent);
        AppHost.click(screen, "Claim all");
        AppHost.run(800);
        assertFalse(screen.isFinishing());
        // Claiming while signed out is refused by the server, whose message is shown as the toast
        // while the screen stays open.
        assertEquals("sign in to claim vouchers", ShadowToast.getTextOfLatestToast());

        AppHost.signIn("13800000000");
        screen = AppHost.start(intent);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("New member ¥10 off"));
        AppHost.click(screen, "Claim all");
        AppHost.run(800);
        assertEquals("Vouchers claimed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The claim stores one voucher record under member 1 with the offer's voucher id "v1".
        assertEquals("v1", AppHost.backend().collection("mems/1/vouchers").get(0).get("voucherId").getAsString());
    }

    @Test
    public void aRemarkIsCountedAndReturned() {
        Activity remark = AppHost.start(new Intent(AppHost.app(), RemarkActivity.class).putExtra("remark", "Ring twice"));
        // The counter shows the current length over the 255 limit: "Ring twice" has 10 characters,
        // so "10/255".
        assertTrue(AppHost.texts(remark).contains("10/255"));
        ((EditText) remark.findViewById(R.id.edit_text)).setText("Leave at the door");
        // The counter follows every text change: "Leave at the door" has 17 characters, so
        // "17/255".
        assertTrue(AppHost.texts(remark).contains("17/255"));
        AppHost.click(remark, "Save");
        // Saving closes the screen with RESULT_OK and hands the new text back under the same
        // "remark" key it was opened with.
        assertTrue(remark.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        assertEquals("Leave at the door", shadowOf(remark).getResultIntent().getStringExtra("remark"));
    }

    @Test
    public void aPlaceNearTheMemberIsPicked() {
        // The GPS provider is enabled and the location permissions granted before the screen
        // opens, since it asks for a location while starting.
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // PoiSearch.places is a static list the place search answers from; it and
        // AMapLocationClient.fix are put back in finally so other tests start without them.
        PoiSearch.places.add(new PoiItem("Harbour Café", " 8 Harbour Road", "Shanghai", new LatLonPoint(31.23, 121.47)));
        try {
            // No fix from the map service: the screen says so and lists nothing.
            Activity screen = AppHost.start(new Intent(AppHost.app(), SelectAddressActivity.class));
            // With no fix set, the screen shows the "no location available" toast and searches for
            // nothing.
            assertEquals("no location available", ShadowToast.getTextOfLatestToast());
            assertFalse(AppHost.texts(screen).contains("Harbour Café"));

            AMapLocationClient.fix = new AMapLocation(0, "", 31.23, 121.47, "Shanghai", "1 Bund");
            screen = AppHost.start(new Intent(AppHost.app(), SelectAddressActivity.class));
            RecyclerView list = screen.findViewById(R.id.recycler_view_search);
            // A RecyclerView creates its row views only during layout, so it is measured and laid
            // out by hand before its texts are read or clicked.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Harbour Café"));
            AppHost.click(screen, "Harbour Café");
            assertTrue(screen.isFinishing());
            // The chosen place comes back as a LocationAddress under "address", with the city and
            // latitude of the place tapped.
            LocationAddress picked = (LocationAddress) shadowOf(screen).getResultIntent().getSerializableExtra("address");
            assertEquals("Shanghai", picked.getCity());
            assertEquals(31.23, picked.getLa(), 0.001);
        } finally {
            AMapLocationClient.fix = null;
            PoiSearch.places.clear();
        }
    }

    @Test
    public void thePreSaleRulesAndTheDiagnosticsPageShow() {
        Activity rules = AppHost.start(new Intent(AppHost.app(), PresellRuleActivity.class));
        // 500 ms lets the rules text load before the screen's texts are read.
        AppHost.run(500);
        assertTrue(AppHost.texts(rules).toString(), AppHost.texts(rules).toString().contains("A deposit is not refunded."));

        Activity dev = AppHost.start(new Intent(AppHost.app(), DevActivity.class));
        // The toolbar's title first, then the text under it.
        String shown = String.join("\n", AppHost.texts(dev));
        assertTrue(shown, shown.startsWith("Settings\n") && shown.contains("PackageName:com.tianma.yigou"));
    }

    @Test
    public void aPlaceIsChosenOnTheMap() {
        // The location permissions are granted before the map screen opens; the fix and place list
        // are set and cleared as in the test above.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PoiSearch.places.add(new PoiItem("Harbour Café", " 8 Harbour Road", "Shanghai", new LatLonPoint(31.23, 121.47)));
        try {
            // No fix: the city is unknown and nothing is listed.
            Activity screen = AppHost.start(new Intent(AppHost.app(), ChooseAddressActivity.class));
            // With no fix, the screen shows "Location unknown" and lists no places.
            assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Location unknown"));
            assertFalse(AppHost.texts(screen).contains("Harbour Café"));

            AMapLocationClient.fix = new AMapLocation(0, "", 31.23, 121.47, "Shanghai", "1 Bund");
            screen = AppHost.start(new Intent(AppHost.app(), ChooseAddressActivity.class));
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            // As with the other RecyclerView, rows exist only after a manual measure and layout.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Harbour Café"));
            AppHost.click(screen, "Harbour Café");
            assertTrue(screen.isFinishing());
            com.ixdelin.mobile.module.common.models.Address picked = (com.ixdelin.mobile.module.common.models.Address)
                    shadowOf(screen).getResultIntent().getSerializableExtra("address");
            assertEquals("Shanghai", picked.getCityName());
            assertEquals(121.47, picked.getLongitude(), 0.001);
        } finally {
            AMapLocationClient.fix = null;
            PoiSearch.places.clear();
        }
    }

    /** Picks a channel row of the pay screen, as a tap on it does. */
    private static void choose(Activity pay, String channel) {
        ListView list = pay.findViewById(R.id.pay_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PayTypeAdapter.PayTypeItem && channel.equals(((PayTypeAdapter.PayTypeItem) item).name)) {
                // A null view is passed, so the row's own view plays no part in choosing the
                // channel.
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Pays the bill on the pay screen through the channel; returns the screen. */
    private static Activity payWith(String billNum, String channel) {
        // Opens the pay screen with the coin top-up extras, chooses the channel, pays, and runs
        // the looper 1.5 s for the bill request and the channel's first step.
        Activity pay = AppHost.start(payIntent(billNum));
        choose(pay, channel);
        AppHost.click(pay, "Pay now");
        AppHost.run(1500);
        List<JsonObject> bills = AppHost.backend().collection("pay/bill");
        // Each call must create a new bill, and the newest bill must be this one; channels that
        // refuse before a bill is made cannot use this helper.
        assertEquals(billNum, bills.get(bills.size() - 1).get("billNum").getAsString());
        return pay;
    }

    /** The UnionPay screen the channel opens, its plugin's answer handed back to it. */
    private static void unionPlugin() {
        // AppHost.followNext opens the activity the pay screen started last; for UnionPay that
        // must be MLUnionPaymentActivity.
        Activity union = AppHost.followNext();
        assertTrue(union instanceof MLUnionPaymentActivity);
        // The UnionPay screen starts the plugin for a result; it is built by hand and its answer
        // handed back, which ends the UnionPay screen.
        ShadowActivity.IntentForResult plugin = shadowOf(union).getNextStartedActivityForResult();
        returnResult(union, plugin, startForResult(plugin));
    }

    /** The PayPal page the channel opens, sent back to the given address as PayPal's page does. */
    private static void paypalReturnsTo(String address) {
        Activity paypal = AppHost.followNext();
        assertTrue(paypal instanceof MLPaypalActivity);
        WebView page = paypal.findViewById(R.id.common_webview);
        // The PayPal screen loads PayPal's approval page with the payment's token in the query
        // string.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.paypal.com/checkoutnow?token="));
        if (address.endsWith("paySuccess")) {
            // PayPal's server tells the platform of the payment it approved.
            String token = shadowOf(page).getLastLoadedUrl();
            // The token is everything after "token=" (6 characters), e.g.
            // "...checkoutnow?token=EC-1" gives "EC-1"; the channel server is told of the payment
            // before the redirect, as PayPal's server would be.
            com.tianma.yigou.backend.ChannelServer.paid("paypal_express", token.substring(token.indexOf("token=") + 6));
        }
        // PayPal's page ends by sending the browser to the given return address; calling the
        // client with it acts out that redirect.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, address);
        AppHost.run(300);
        // Either return address, success or cancel, closes the PayPal screen.
        assertTrue(paypal.isFinishing());
    }

    @Test
    public void theOtherPayChannelsAnswerThePayScreen() {
        new PayInit().init(AppHost.app());
        AppHost.signIn("13800000000");
        // WeChat is not installed here: refused before any bill is made, the screen stays.
        Activity pay = AppHost.start(payIntent("W-1"));
        choose(pay, "WeChat Pay");
        AppHost.click(pay, "Pay now");
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        // Without WeChat installed, the toast is shown, the pay screen stays open, and no bill is
        // made.
        assertFalse(pay.isFinishing());
        assertTrue(AppHost.backend().collection("pay/bill") == null || AppHost.backend().collection("pay/bill").isEmpty());
        // Installed, WeChat is asked to pay the bill, and its answer reaches the pay screen.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("0a0b")};
        shadowOf(AppHost.app().getPackageManager()).installPackage(wechat);
        pay = payWith("W-2", "WeChat Pay");
        assertEquals("wx_app", AppHost.backend().collection("pay/bill").get(0).get("channel").getAsString());
        // After asking WeChat, the pay screen stays open and waits for WeChat's answer.
        assertFalse(pay.isFinishing());
        com.tencent.mm.opensdk.modelpay.PayResp paid = new com.tencent.mm.opensdk.modelpay.PayResp();
        paid.errCode = 0;
        // The prepayId pairs the answer with the bill: "prepay-" followed by the bill's objectId.
        paid.prepayId = "prepay-" + AppHost.backend().collection("pay/bill").get(0).get("objectId").getAsString();
        // The answer is delivered to WXPayEntryActivity, which finishes once it has handled it;
        // the bill is marked paid by then.
        assertTrue(AccountMoreTest.answerFromWechat(paid, com.ixdelin.mobile.appmaker.wxapi.WXPayEntryActivity.class).isFinishing());
        assertTrue(AppHost.backend().collection("pay/bill").get(0).has("paidAt"));
        // The looper is run so the pay screen receives the outcome and shows its success toast.
        AppHost.run(300);
        assertEquals(AppHost.app().getString(R.string.activity_pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // UnionPay (after the phone permission): its plugin answers "cancel", then, set so, "success".
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pay = payWith("U-1", "UnionPay");
        // Bill index 1 is U-1, since index 0 is the WeChat bill W-2.
        assertEquals("un_app", AppHost.backend().collection("pay/bill").get(1).get("channel").getAsString());
        unionPlugin();
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // UPPayAssistEx.payResult is static; it is set to "success" for U-2 and put back to
        // "cancel" in finally.
        UPPayAssistEx.payResult = "success";
        try {
            pay = payWith("U-2", "UnionPay");
            unionPlugin();
            // U-1 (index 1) stays unpaid and U-2 (index 2) is paid.
            assertFalse(AppHost.backend().collection("pay/bill").get(1).has("paidAt"));
            assertTrue(AppHost.backend().collection("pay/bill").get(2).has("paidAt"));
            assertEquals(AppHost.app().getString(R.string.activity_pay_success), ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        } finally {
            UPPayAssistEx.payResult = "cancel";
        }

        // PayPal: the approval page comes back to the cancel address, then to the success address.
        pay = payWith("P-1", "PayPal");
        // The PayPal bills follow: P-1 at index 3 and P-2 at index 4.
        assertEquals("paypal_express", AppHost.backend().collection("pay/bill").get(3).get("channel").getAsString());
        paypalReturnsTo("http://www.maxleap.cn/android/paypal/express/payCancel");
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        pay = payWith("P-2", "PayPal");
        paypalReturnsTo("http://www.maxleap.cn/android/paypal/express/paySuccess");
        assertFalse(AppHost.backend().collection("pay/bill").get(3).has("paidAt"));
        assertTrue(AppHost.backend().collection("pay/bill").get(4).has("paidAt"));
        assertEquals(AppHost.app().getString(R.string.activity_pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = StoreTest.FlavourResources.class)
    public void aSplitSettlementBuildPaysShopOrdersThroughMallBook() {
        StoreTest.FlavourResources.booleans.put(R.bool.subSettlement_enable, true);
        try {
            new PayInit().init(AppHost.app());
            AppHost.signIn("13800000000");
            // A shop order (payType 8): the bill goes to the "mallbook" channel with the shop's
            // part, and MallBook's cashier is handed the pay code; the screen waits for it.
            Activity pay = AppHost.start(new Intent(AppHost.app(), PayActivity.class).putExtra("payType", 8).putExtra("bilNum", "M-1")
                    .putExtra("order_subject", "Nuts").putExtra("order_price", 1990L).putExtra("mall_id", "101"));
            AppHost.click(pay, "Pay now");
            AppHost.run(1500);
            JsonObject bill = AppHost.backend().collection("pay/bill").get(0);
            assertEquals("mallbook", bill.get("channel").getAsString());
            // The channel chosen on the screen (Alipay, the one used when none is picked) is kept
            // in "topupType", while the bill's channel is "mallbook".
            assertEquals("ali_app", bill.get("topupType").getAsString());
            assertEquals("101", bill.getAsJsonArray("subSettleMentOrders").get(0).getAsJsonObject().get("mallId").getAsString());
            // The last request handed to MallBook's client carries the pay code "mallbook-"
            // followed by the bill's objectId.
            com.mallbook.pay.sdk.MallbookPayRequest sent = com.mallbook.pay.sdk.MallbookPayClient.sent.get(com.mallbook.pay.sdk.MallbookPayClient.sent.size() - 1);
            assertEquals("02", sent.type);
            assertEquals("mallbook-" + bill.get("objectId").getAsString(), sent.code);
            // The screen stays open while MallBook's cashier handles the payment.
            assertFalse(pay.isFinishing());

            // Other payments (the knowledge-coin top-up) keep the channel itself.
            payWith("B-9", "Alipay");
            assertEquals("ali_app", AppHost.backend().collection("pay/bill").get(1).get("channel").getAsString());
        } finally {
            StoreTest.FlavourResources.booleans.clear();
        }
    }

    @Test
    public void theCheckOffsOfAnOrderItemAreListed() {
        Activity records = AppHost.start(new Intent(AppHost.app(), ProductCheckDetailActivity.class)
                .putExtra("intent_key_order_id", "5002").putExtra("intent_key_item_id", "2"));
        // 500 ms lets the check-off records load before they are read.
        AppHost.run(500);
        List<String> texts = AppHost.texts(records);
        assertTrue(texts.toString(), texts.contains("Check-off records"));
        assertTrue(texts.toString(), texts.contains("Shop clerk Wu") && texts.contains("First bag handed over"));
        // Records of other orders are not shown; only those of order 5002, item 2 are listed, two
        // of them.
        assertFalse(texts.contains("Other order"));
        assertEquals(2, ((ListView) records.findViewById(R.id.member_list)).getAdapter().getCount());

        // An item never checked off lists nothing.
        records = AppHost.start(new Intent(AppHost.app(), ProductCheckDetailActivity.class)
                .putExtra("intent_key_order_id", "5002").putExtra("intent_key_item_id", "9"));
        AppHost.run(500);
        // An item with no check-offs gives an empty list, with no rows at all.
        assertEquals(0, ((ListView) records.findViewById(R.id.member_list)).getAdapter().getCount());
    }

    @Test
    public void aServiceMessageIsNotifiedAndOpensTheServiceChat() {
        // The user is stored directly in preferences instead of through AppHost.signIn, so the
        // chat client is started with this member.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Demo member\"}");
        // The chat client is torn down and started again so it picks up the stored member; it is
        // torn down again in finally so no other test sees it.
        MLParrot.getInstance().destroy();
        CommonLibApp.getInstance().initIm();
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // A chat-room message is dropped: no unread flag, no notification.
            MLParrot.getInstance().receive(new Message(new Message.From(Message.From.ROOM, "r1", "r1"),
                    System.currentTimeMillis(), new Message.Content(0, "Hello room"), null));
            AppHost.run(300);
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
            assertFalse(ChatPreferences.hasUnreadSupport(AppHost.app()));

            // A picture from a shop's customer service.
            MLParrot.getInstance().receive(new Message(new Message.From(Message.From.STRANGER, "cs1", null),
                    System.currentTimeMillis(), new Message.Content(1, "http://img.example/1.jpg"), "mallId=101"));
            AppHost.run(300);
            assertTrue(ChatPreferences.hasUnreadSupport(AppHost.app()));
            // The notification is looked up by the id it is posted under, and its channel id
            // starts with the package name.
            Notification notice = shadowOf(manager).getNotification(1234);
            assertEquals(AppHost.app().getPackageName() + "12", notice.getChannelId());
            assertEquals("New message", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("[Customer service]：[Picture]", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Tapping the notification opens the chat with "cs1" as a shop chat, and that intent
            // starts ChatActivity.
            Intent open = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals("cs1", open.getStringExtra("user_id"));
            assertTrue(open.getBooleanExtra("isMall", false));
            assertTrue(AppHost.start(open) instanceof com.ixdelin.mobile.module.support.activities.ChatActivity);
        } finally {
            MLParrot.getInstance().destroy();
        }
    }

    @Test
    public void aVisitIsLoggedFromConsentToTheLastScreenAndPagesAreTimed() {
        // AppHost.launch opens the launch screen, and agreeing to the privacy dialog starts the
        // visit log.
        Activity launch = AppHost.launch();
        AppHost.click(launch, launch.getString(R.string.privacy_dialog_agree));
        AppHost.run(2500);
        List<JsonObject> visits = AppHost.backend().collection("visitor/browse/log");
        // One visit record is created with the app's id; it has no "endedAt" while the visit is
        // still going.
        assertEquals(1, visits.size());
        assertEquals(AppHost.app().getString(R.string.app_id), visits.get(0).get("visitorBrowseObjectId").getAsString());
        assertFalse(visits.get(0).has("endedAt"));

        // The guide screen comes next; "jump" skips it, and followNext opens the screen it leads
        // to.
        Activity guide = AppHost.followNext();
        guide.findViewById(R.id.jump).performClick();
        AppHost.run(300);
        AppHost.followNext();
        // A screen of the app is shown, left, and closed as the last one: its time is logged, the visit ends.
        ActivityController<PayStatusActivity> screen = Robolectric.buildActivity(PayStatusActivity.class).setup();
        AppHost.run(1000);
        // Pausing the screen writes its shown time to the "DebugLog" log tag as a line starting
        // "page PayStatusActivity ".
        screen.pause();
        boolean timed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugLog")) {
            timed |= item.msg.startsWith("page PayStatusActivity ");
        }
        assertTrue(timed);
        // Stopping and destroying the last open screen ends the visit, and 1.5 s later the record
        // has "endedAt".
        screen.stop().destroy();
        AppHost.run(1500);
        assertTrue(AppHost.backend().collection("visitor/browse/log").get(0).has("endedAt"));
    }

    @Test
    public void aCustomFieldIsCappedAndReturned() {
        Activity field = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.common.activities.InputCustomFieldActivity.class)
                .putExtra("intent_key_title", "Company").putExtra("intent_key_txt", "Harbour").putExtra("intent_key_txt_length", 10));
        // "Harbour" has 7 characters, so the counter reads "7/10" with the cap of 10.
        assertTrue(AppHost.texts(field).containsAll(java.util.Arrays.asList("Company", "Harbour", "7/10")));
        type(field, R.id.signature, "Harbour Nuts Limited");
        // Text past the cap is cut: "Harbour Nuts Limited" has 20 characters, only "Harbour Nu"
        // (10) is kept, and the counter reads "10/10".
        assertTrue(AppHost.texts(field).contains("10/10"));
        AppHost.click(field, "Save");
        assertEquals(Activity.RESULT_OK, shadowOf(field).getResultCode());
        assertEquals("Harbour Nu", shadowOf(field).getResultIntent().getStringExtra("intent_key_txt"));
        // A prefilled text longer than the cap is cut to it when the screen opens.
        field = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.common.activities.InputCustomFieldActivity.class)
                .putExtra("intent_key_txt", "Harbour Nuts Limited").putExtra("intent_key_txt_length", 10));
        // The same cap is applied to prefilled text when the screen opens.
        assertTrue(AppHost.texts(field).containsAll(java.util.Arrays.asList("Harbour Nu", "10/10")));
    }

    @Test
    public void aCountryCodeIsSearchedAndPicked() {
        Activity screen = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.common.activities.CountrySelectActivity.class));
        ListView list = screen.findViewById(R.id.country_list_view);
        assertEquals(4, list.getAdapter().getCount());
        // The search field is found inside the ListView, so it is a row of the list and is counted
        // by the adapter: 4 rows at first, and 1 row when "zz" matches no country.
        EditText search = list.findViewById(R.id.search_et);
        search.setText("zz");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("sing");
        // After "sing", row 1 is the first match, Singapore, shown with its code.
        AppHost.run(100);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Singapore  +65"));
        // Clicking row 1 closes the screen and returns the chosen country area, whose code is
        // "+65".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals("+65", ((com.ixdelin.mobile.module.common.models.CountryArea) shadowOf(screen).getResultIntent()
                .getSerializableExtra("intent_key_select_area")).getCode());
    }

    @Test
    public void aDeliveryPointSearchIsRememberedAndReturned() {
        Activity screen = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.common.activities.DeliveryPointSearchActivity.class));
        EditText search = screen.findViewById(R.id.search);
        // Searching with an empty field does nothing and the screen stays open.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertFalse(screen.isFinishing());
        search.setText("Harbour");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // A search for "Harbour" closes the screen and returns the text.
        assertTrue(screen.isFinishing());
        assertEquals("Harbour", shadowOf(screen).getResultIntent().getStringExtra("intent_key_result_txt"));
        screen = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.common.activities.DeliveryPointSearchActivity.class));
        // Reopened, the screen lists the earlier search "Harbour", and tapping it also returns and
        // closes.
        AppHost.click(screen, "Harbour");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void coinsAreToppedUpThroughThePayScreen() {
        AppHost.signIn("13800000000");
        // The balance is read before the top-up so the check does not depend on the member's
        // starting balance.
        long before = ((Number) UserManager.getInstance().getValue(AppHost.app(), "balance")).longValue();
        Activity screen = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.common.activities.knowledge.KnowledgeBalanceFillMoneyActivity.class)
                .putExtra("total_real_price", 1250));
        RecyclerView grid = screen.findViewById(R.id.recycler_view_recharge);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        List<String> shown = AppHost.texts(screen);
        // The grid is laid out first so its packages, such as "100 coins" for "45元", are on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("To pay: 12.5 coins", "100 coins", "45元")));
        AppHost.click(screen, "Recharge now");
        // With no package chosen, "Recharge now" shows a toast and starts nothing.
        assertEquals("当前没有可支付项", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
        // The package row's text starts with a space, so the click uses " 45元".
        AppHost.click(screen, " 45元");
        AppHost.click(screen, "Recharge now");
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The pay screen gets 45 yuan as 4500 hundredths and the package's objectId "ip2".
        assertEquals(4500L, pay.intent.getLongExtra("order_price", 0));
        assertEquals("ip2", pay.intent.getStringExtra("objectId"));
        // A RESULT_OK from the pay screen credits the package: the balance grows by 500 and the
        // screen closes.
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        assertEquals(before + 500, ((Number) UserManager.getInstance().getValue(screen, "balance")).longValue());
    }

    @Test
    public void aTopUpPaidAfterTheScreenWasRecreatedIsCredited() {
        AppHost.signIn("13800000000");
        long before = ((Number) UserManager.getInstance().getValue(AppHost.app(), "balance")).longValue();
        ActivityController<com.ixdelin.mobile.module.common.activities.knowledge.KnowledgeBalanceFillMoneyActivity> controller =
                Robolectric.buildActivity(com.ixdelin.mobile.module.common.activities.knowledge.KnowledgeBalanceFillMoneyActivity.class).setup();
        AppHost.run(300);
        Activity screen = controller.get();
        RecyclerView grid = screen.findViewById(R.id.recycler_view_recharge);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        AppHost.click(screen, " 45元");
        AppHost.click(screen, "Recharge now");
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        // The screen is rotated while the pay screen is open.
        screen = controller.recreate().get();
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        assertEquals(before + 500, ((Number) UserManager.getInstance().getValue(screen, "balance")).longValue());
    }

    @Test
    public void aStoreIsShownOnTheMapAndHandedToTheMapApp() {
        // MapNaviActivity.start is called with a bare activity as the context; followNext then
        // opens the map screen it started.
        com.ixdelin.mobile.module.common.activities.MapNaviActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "Harbour Store", "Harbour Store", "8 Harbour Road", true, 31.23, 121.47);
        Activity map = AppHost.followNext();
        assertTrue(AppHost.texts(map).toString(), AppHost.texts(map).containsAll(java.util.Arrays.asList("Harbour Store", "8 Harbour Road")));
        map.findViewById(R.id.nav).performClick();
        // With no map app installed, the navigation button shows a toast and starts nothing.
        assertEquals("No map app installed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        // Installing the package "com.autonavi.minimap" makes the AMap app count as installed.
        amap.packageName = "com.autonavi.minimap";
        shadowOf(AppHost.app().getPackageManager()).installPackage(amap);
        map.findViewById(R.id.nav).performClick();
        // The route is handed over as an "androidamap" URI whose query carries the store's
        // latitude as dlat and its address as dname.
        Uri route = shadowOf(map).getNextStartedActivity().getData();
        assertEquals("androidamap", route.getScheme());
        assertEquals("31.23", route.getQueryParameter("dlat"));
        assertEquals("8 Harbour Road", route.getQueryParameter("dname"));
    }
}
