/*
 * Robolectric tests that drive the account module's screens against the in-process backend that
 * AppHost exposes, then check the texts on screen and the collections the screens write. Each test
 * starts from a reset backend with no stored user. Most then sign the demo member in through the
 * login screen with a texted code and open one entry of the account page. Payments are settled
 * with AppHost.payByAlipay, and the pay result is handed back to the calling screen through
 * shadowOf(...).receiveResult, because Robolectric does not return activity results by itself.
 * WeChat replies are faked by sending an intent through the WeChat SDK's own MMessageActV2 channel
 * to the app's wxapi entry screen.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.ixdelin.mobile.appmaker.activities.MemberLevelBenefitsActivity;
import com.ixdelin.mobile.appmaker.wxapi.WXEntryActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleProgressDetailActivity;
import com.ixdelin.mobile.module.account.activities.BalanceInOutDetailActivity;
import com.ixdelin.mobile.module.account.activities.BalanceInOutListActivity;
import com.ixdelin.mobile.module.account.activities.BusinessRangeActivity;
import com.ixdelin.mobile.module.account.activities.BuyPointsActivity;
import com.ixdelin.mobile.module.account.activities.FavorActivity;
import com.ixdelin.mobile.module.account.activities.MerchantSettledActivity;
import com.ixdelin.mobile.module.account.activities.FetchMoneyActivity;
import com.ixdelin.mobile.module.account.activities.MyBalanceActivity;
import com.ixdelin.mobile.module.account.activities.MyShoppingCardActivity;
import com.ixdelin.mobile.module.account.activities.CommunityReportActivity;
import com.ixdelin.mobile.module.account.activities.CommunityReportDetailActivity;
import com.ixdelin.mobile.module.account.activities.CommunityRevenueBreakdownActivity;
import com.ixdelin.mobile.module.account.activities.DistributionMemberActivity;
import com.ixdelin.mobile.module.account.activities.RegionAddressFilterActivity;
import com.ixdelin.mobile.module.account.activities.RegionOrderListActivity;
import com.ixdelin.mobile.module.account.activities.RegionOrderReportActivity;
import com.ixdelin.mobile.module.common.activities.FillMoneyActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.common.initializers.AddressDBInit;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.google.gson.JsonObject;

/** The account module's wallet, points purchase, cards, favorites, after-sale, settle-in, distribution, community and region jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreTest {

    /**
     * Phone number of the demo member. The backend's smsCode(PHONE) returns the code texted to it,
     * which signIn types in.
     */
    private static final String PHONE = "13800000000";

    @Before
    public void setUp() {
        // Reseeding the backend gives every test the same members, orders and collections, so
        // assertions such as balance 50000 or an empty favourites list hold whatever ran before.
        AppHost.backend().reset();
        // Dropping the stored user JSON clears any session a previous test left behind. Without
        // it, signIn and isLogin checks would see a member who is already signed in.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /** Signs the demo member (id 1) in with a texted code; the sign-in screen then shows his account page. */
    private static Activity signIn() {
        // navigateToLogin only starts the login screen. followNext then picks up that started
        // activity so its fields can be filled in.
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        // Asks the backend to text a code. The run(1000) that follows lets the request finish
        // before smsCode(PHONE) is read.
        AppHost.click(login, "Get code");
        AppHost.run(1000);
        ((EditText) login.findViewById(R.id.login_code)).setText(AppHost.backend().smsCode(PHONE));
        // After the click, run(1000) lets the sign-in call return. The same activity is then the
        // account page that open() clicks in.
        AppHost.click(login, "Sign in");
        AppHost.run(1000);
        return login;
    }

    /** Opens an entry of the account page. */
    private static Activity open(Activity account, String entry) {
        // The entry text is the assertion message, so a missing entry names itself in the failure.
        assertTrue(entry, AppHost.click(account, entry));
        // followNext takes the screen the click started. run(1000) then lets its first network
        // load finish before texts are read.
        Activity next = AppHost.followNext();
        AppHost.run(1000);
        // The screen's own title only, no app name beside it.
        assertFalse(AppHost.texts(next).toString(), AppHost.texts(next).contains(next.getString(R.string.app_name)));
        // Returns the opened screen only after the title check, so callers can cast it and read
        // its texts right away.
        return next;
    }

    @Test
    public void ac16_distributionMembersListTheMembersHeBroughtIn() {
        Activity members = open(signIn(), "Distribution members");
        assertTrue(members instanceof DistributionMemberActivity);
        List<String> texts = AppHost.texts(members);
        assertTrue(texts.toString(), texts.contains("Bob Lee"));
        assertTrue(texts.contains("Carol Wu"));
        assertTrue(texts.contains("Joined 2020-09-13"));

        // Those new this month: Bob joined years ago.
        Activity fresh = AppHost.start(new Intent(AppHost.app(), DistributionMemberActivity.class).putExtra("is_new_member", true));
        // Gives the restarted screen time to load. Only then can the presence of Carol Wu and the
        // absence of Bob Lee be checked.
        AppHost.run(1000);
        texts = AppHost.texts(fresh);
        assertTrue(texts.toString(), texts.contains("Carol Wu"));
        assertFalse(texts.contains("Bob Lee"));
        assertTrue(texts.contains("Members new this month"));
    }

    @Test
    public void ac18_regionOrdersAndIncomeByDistrict() {
        Activity account = signIn();
        Activity orders = open(account, "Region orders");
        assertTrue(orders instanceof RegionOrderListActivity);
        assertTrue(AppHost.texts(orders).toString(), AppHost.texts(orders).contains("Green Orchard"));

        // The district names come from the district data the app downloads at start.
        new AddressDBInit().init(account);
        // Waits up to 50 × 100 ms = 5 s for the district database to open, and stops as soon as
        // getDatabase() is non-null. The income report needs district names from it.
        for (int i = 0; i < 50 && DistrictDbHelper.getInstance(account).getDatabase() == null; i++) {
            AppHost.run(100);
        }
        Activity report = open(account, "Region income");
        assertTrue(report instanceof RegionOrderReportActivity);
        List<String> texts = AppHost.texts(report);
        // Each row shows the shop id, two spaces, then the shop name, so the exact string with two
        // spaces is matched.
        assertTrue(texts.toString(), texts.contains("R7001  Green Orchard"));
        assertTrue(texts.contains("R7002  Nut House"));
        // Totals over both shops before any filter. After the Xuhui filter the same fields read
        // ¥3.5 and 0 orders.
        assertTrue(texts.contains("¥6.49"));
        assertTrue(texts.contains("1 orders"));

        report.findViewById(R.id.filter).performClick();
        Activity filter = AppHost.followNext();
        assertTrue(filter instanceof RegionAddressFilterActivity);
        AppHost.run(1000);
        assertTrue(AppHost.texts(filter).toString(), AppHost.texts(filter).contains("Shanghai Shanghai Xuhui"));
        RecyclerView areas = filter.findViewById(R.id.recycler_view);
        // Gives the RecyclerView a 480 × 800 size so its rows are bound as child views.
        // AppHost.click can only find the area text once they exist.
        areas.measure(0, 0);
        areas.layout(0, 0, 480, 800);
        assertTrue(AppHost.click(filter, "Shanghai Shanghai Xuhui"));
        // Choosing an area finishes the filter screen with a result instead of opening another
        // screen.
        assertTrue(filter.isFinishing());
        // Hands the filter's result intent to the report as its activity result. The report then
        // reloads for that district, which run(1000) waits for.
        shadowOf(report).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppHost.run(1000);
        texts = AppHost.texts(report);
        assertTrue(texts.toString(), texts.contains("Shanghai Shanghai Xuhui"));
        assertTrue(texts.contains("R7002  Nut House"));
        assertFalse(texts.contains("R7001  Green Orchard"));
        // Only Nut House (R7002) is left, so the total and the order count drop to that shop's
        // figures.
        assertTrue(texts.contains("¥3.5"));
        assertTrue(texts.contains("0 orders"));
    }

    @Test
    public void ac7_buyPointsPaysForAPackage() {
        Activity buy = open(signIn(), "Buy points");
        assertTrue(buy instanceof BuyPointsActivity);
        List<String> texts = AppHost.texts(buy);
        assertTrue(texts.toString(), texts.contains("5000 points"));
        assertTrue(texts.contains("¥45.00"));
        // A package switched off is not offered.
        assertFalse(texts.contains("100 points"));

        assertTrue(AppHost.click(buy, "5000 points"));
        // The package click starts PayActivity for a result. That intent carries the price in fen:
        // ¥45.00 → 4500.
        Intent pay = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(4500, pay.getLongExtra("order_price", 0));
        // integral may be missing from a member who has never had points, so 0 is taken as the
        // starting value.
        long before = member().has("integral") ? member().get("integral").getAsLong() : 0;
        // Settles the bill at the backend side. The member's integral rises by exactly the
        // package's 5000 points.
        AppHost.payByAlipay(pay);
        assertEquals(before + 5000, member().get("integral").getAsLong());
        // Only after an OK result does the buy screen show its toast. The backend has already
        // changed before this.
        shadowOf(buy).receiveResult(pay, Activity.RESULT_OK, null);
        assertEquals("5000 points bought", ShadowToast.getTextOfLatestToast());
    }

    /**
     * First entry of the mems collection. The tests treat it as member 1, the one signIn uses; ac6
     * writes through mems/1 and reads back through this.
     */
    private static com.google.gson.JsonObject member() {
        return AppHost.backend().collection("mems").get(0);
    }

    @Test
    public void ac6_walletWithdrawsToAlipayAndListsTheRecord() throws Exception {
        // Sets the balance to 50000 fen before sign-in, so the wallet shows ¥ 500.00.
        assertEquals(200, AppHost.send("PUT", "mems/1", "{\"balance\": 50000}"));
        Activity wallet = open(signIn(), "My wallet");
        assertTrue(wallet instanceof MyBalanceActivity);
        assertTrue(AppHost.texts(wallet).toString(), AppHost.texts(wallet).contains("¥ 500.00 in your wallet"));

        // Only Alipay is open, so Withdraw goes straight to its form. More than the balance is refused.
        assertTrue(AppHost.click(wallet, "Withdraw"));
        Activity fetch = AppHost.followNext();
        assertTrue(fetch instanceof FetchMoneyActivity);
        ((EditText) fetch.findViewById(R.id.fetch_money_account)).setText("li.lei@example.com");
        ((EditText) fetch.findViewById(R.id.fetch_money_name)).setText("Li Lei");
        ((EditText) fetch.findViewById(R.id.fetch_money_amount)).setText("600");
        // 600 yuan is more than the 500-yuan balance, so the form refuses it before any request is
        // sent. The balance check right after confirms nothing changed.
        AppHost.click(fetch, "Withdraw");
        assertEquals("Enter an amount above 0 and no more than your balance", ShadowToast.getTextOfLatestToast());
        assertEquals(50000, member().get("balance").getAsLong());

        ((EditText) fetch.findViewById(R.id.fetch_money_amount)).setText("120.5");
        // 120.5 yuan is 12050 fen. It moves from balance to frozen balance: 50000 − 12050 = 37950,
        // and memberFreezeBalance becomes 12050.
        AppHost.click(fetch, "Withdraw");
        AppHost.run(1000);
        // A successful withdrawal closes the form and leaves the wallet below it to receive the
        // Records click.
        assertTrue(fetch.isFinishing());
        assertEquals(37950, member().get("balance").getAsLong());
        assertEquals(12050, member().get("memberFreezeBalance").getAsLong());

        // The records list the withdrawal; its detail shows it waits for review.
        assertTrue(AppHost.click(wallet, "Records"));
        Activity records = AppHost.followNext();
        assertTrue(records instanceof BalanceInOutListActivity);
        AppHost.run(1000);
        // The tab row must start at or below the toolbar's bottom edge. Otherwise the toolbar
        // would cover the tabs.
        assertTrue(records.findViewById(R.id.toolbar).getBottom() <= records.findViewById(R.id.tab_balance_out).getTop());
        // Outgoing records are listed with a minus sign and two decimals. That exact text is also
        // what the next click targets.
        assertTrue(AppHost.texts(records).toString(), AppHost.texts(records).contains("-120.50"));
        assertTrue(AppHost.click(records, "-120.50"));
        Activity detail = AppHost.followNext();
        assertTrue(detail instanceof BalanceInOutDetailActivity);
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("Waiting for review"));
        assertTrue(AppHost.texts(detail).contains("To Alipay"));
    }

    @Test
    public void ac6_rechargePaysTheAmountTyped() {
        Activity wallet = open(signIn(), "My wallet");
        assertTrue(AppHost.click(wallet, "Recharge"));
        Activity fill = AppHost.followNext();
        assertTrue(fill instanceof FillMoneyActivity);
        // An empty amount is refused with a toast, and no pay screen is started.
        AppHost.click(fill, "Pay");
        assertEquals("Enter an amount above 0", ShadowToast.getTextOfLatestToast());
        ((EditText) fill.findViewById(R.id.fill_money_amount)).setText("88.8");
        AppHost.click(fill, "Pay");
        Intent pay = shadowOf(fill).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // 88.8 yuan becomes 8880 fen in the order_price extra.
        assertEquals(8880, pay.getLongExtra("order_price", 0));
        // Paid, the recharge raises the balance by its amount.
        long before = member().has("balance") ? member().get("balance").getAsLong() : 0;
        // The recharge is credited on payment at the backend, before any result reaches the fill
        // screen.
        AppHost.payByAlipay(pay);
        assertEquals(before + 8880, member().get("balance").getAsLong());
        // The wallet's Records list it as income.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        assertTrue(AppHost.click(wallet, "Records"));
        Activity records = AppHost.followNext();
        AppHost.run(1000);
        assertTrue(AppHost.texts(records).toString(), AppHost.texts(records).containsAll(java.util.Arrays.asList("Recharge", "+88.80")));
        // Its detail shows the channel, time, bill number and balance after, each with a height on the screen.
        assertTrue(AppHost.click(records, "+88.80"));
        Activity detail = AppHost.followNext();
        // A height above 0 shows each detail row is laid out and visible, not just present in the
        // layout.
        for (int id : new int[] {R.id.balance_detail_channel, R.id.balance_detail_time, R.id.balance_detail_order_no, R.id.balance_detail_remain_money}) {
            assertTrue(detail.findViewById(id).getHeight() > 0);
        }
        // The bill number is the bilNum extra of the pay intent. The balance after is shown with
        // two decimals, e.g. before 0: 8880 / 100.0 → "88.80".
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(java.util.Arrays.asList("Alipay",
                pay.getStringExtra("bilNum"), String.format("%.2f", (before + 8880) / 100.0))));
    }

    @Test
    public void ac10_favoritesListAndRemoveAProduct() throws Exception {
        // Seeds two favourites through the API before sign-in: product 201 in the member's favor
        // list and shop 103 in favorShop.
        assertEquals(200, AppHost.send("POST", "mems/1/favor", "{\"favorObjectId\": 201, \"type\": 4}"));
        assertEquals(200, AppHost.send("POST", "mems/1/favorShop/103", null));
        Activity favorites = open(signIn(), "My favorites");
        assertTrue(favorites instanceof FavorActivity);
        List<String> texts = AppHost.texts(favorites);
        assertTrue(texts.toString(), texts.contains("Navel oranges 2 kg"));
        assertTrue(texts.contains("Corner Bakery"));
        assertTrue(texts.contains("Reservations") && texts.contains("Shop bookings"));
        // The mall's favourites tab carries the mall's label.
        assertTrue(texts.contains(favorites.getString(R.string.activity_main_tab_business)));
        // The feed post is not yet a favourite, so it must be absent from the first load.
        assertFalse(texts.contains("Dumplings at the night market"));
        // Favourites the feed post with a direct OkHttp POST of an empty body, carrying the
        // session header the test uses.
        okhttp3.Request request = new okhttp3.Request.Builder().url(AppHost.backend().baseUrl() + "feed/post/fp1/favor")
                .header("X-ML-Session-Token", "s1").post(okhttp3.RequestBody.create(null, new byte[0])).build();
        assertTrue(new okhttp3.OkHttpClient().newCall(request).execute().isSuccessful());
        // Starts a fresh FavorActivity. The first screen loaded its lists before the post was
        // favoured, so only the new one can show it.
        favorites = AppHost.start(new Intent(favorites, FavorActivity.class));
        assertTrue(AppHost.texts(favorites).contains("Dumplings at the night market"));
        // Reads the texts captured from the first screen, where the product's price was already
        // shown.
        assertTrue(texts.contains("¥29.90"));

        ListView list = favorites.findViewById(R.id.favor_list);
        // Calls the list's long-click listener directly on the first row, which brings up the menu
        // holding Remove.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppHost.click(favorites, "Remove");
        AppHost.run(1000);
        // mems/1/favor held only product 201, so an empty collection shows the removal reached the
        // backend.
        assertTrue(AppHost.backend().collection("mems/1/favor").isEmpty());
        assertFalse(AppHost.texts(favorites).contains("Navel oranges 2 kg"));
    }

    @Test
    public void ac17_communityReportDetailAndBreakdown() throws Exception {
        // An order report of today besides the seeded ones of today (¥1.59 of ¥15.90) and yesterday (¥5.98 of ¥59.80): the figures are worked out from the reports.
        assertEquals(200, AppHost.send("POST", "mems/1/community/orderReports", "{\"orderId\": \"5302\", \"nickName\": \"Carol Wu\", "
                + "\"income\": 420, \"billMoney\": 4200, \"orderCreatedAt\": " + System.currentTimeMillis() + "}"));
        // Today's figures add the new report to the seeded one: income ¥1.59 + ¥4.20 = ¥5.79,
        // sales ¥15.90 + ¥42.00 = ¥57.90.
        Activity report = open(signIn(), "Community report");
        assertTrue(report instanceof CommunityReportActivity);
        List<String> texts = AppHost.texts(report);
        assertTrue(texts.toString(), texts.contains("¥5.79") && texts.contains("¥57.90"));
        // On the 1st of a month, yesterday belongs to the previous month, so the month equals
        // today: ¥5.79 and ¥57.9. On other days it is ¥5.79 + ¥5.98 = ¥11.77 and ¥57.90 + ¥59.80 =
        // ¥117.7, shown without the trailing zero.
        boolean first = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) == 1;
        assertTrue(texts.toString(), texts.contains(first ? "¥5.79" : "¥11.77") && texts.contains(first ? "¥57.9" : "¥117.7"));
        // Switches the figures to yesterday's seeded report.
        report.findViewById(R.id.tv_pre_day_benefit).performClick();
        assertTrue(AppHost.texts(report).toString(), AppHost.texts(report).contains("¥5.98") && AppHost.texts(report).contains("¥59.80"));
        // The leader under him, with the sales of his own reports.
        assertTrue(texts.contains("Dan Zhou"));

        // Opens the per-order earnings list. Clicking a member's name there leads to the goods
        // breakdown of that member's order.
        assertTrue(AppHost.click(report, "Earnings by order"));
        Activity detail = AppHost.followNext();
        assertTrue(detail instanceof CommunityReportDetailActivity);
        AppHost.run(1000);
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("Bob Lee"));
        assertTrue(AppHost.click(detail, "Bob Lee"));
        Activity breakdown = AppHost.followNext();
        assertTrue(breakdown instanceof CommunityRevenueBreakdownActivity);
        AppHost.run(1000);
        texts = AppHost.texts(breakdown);
        assertTrue(texts.toString(), texts.contains("Red apples 1 kg"));
        assertTrue(texts.contains("x1"));
    }

    @Test
    public void ac11_afterSaleRefusedAfterTheScreenIsLeftIsDropped() throws Exception {
        signIn();
        // Builds the screen with a Robolectric controller, not through open(), so the test can
        // pause, stop and destroy it itself.
        org.robolectric.android.controller.ActivityController<AfterSaleActivity> screen = org.robolectric.Robolectric.buildActivity(AfterSaleActivity.class).setup();
        AppHost.run(1000);
        ((EditText) screen.get().findViewById(R.id.after_sale_describe)).setText("Half the bag was crushed");
        // Sent for a member the order is not his: the platform refuses it, and answers only after the screen is gone.
        PrefUtil.putString(AppHost.app(), "user", "user_json", new org.json.JSONObject(PrefUtil.getString(AppHost.app(), "user", "user_json", "")).put("id", "9").toString());
        // The click and the destroy both run while the test holds the backend object's monitor. If
        // the backend answers under that monitor, the refusal arrives only after the screen is
        // destroyed.
        synchronized (AppHost.backend()) {
            screen.get().findViewById(R.id.after_sale_submit).performClick();
            screen.pause().stop().destroy();
        }
        // Lets the late refusal be handled. The test passes only if the request was sent and
        // handling it on the destroyed screen raises no error.
        AppHost.run(1000);
        assertTrue(AppHost.backend().requests().contains("POST mall/sale/createSaleService"));
    }

    @Test
    public void ac11_afterSaleApplyThenListedAsHandling() {
        Activity afterSale = open(signIn(), "After-sale");
        assertTrue(afterSale instanceof AfterSaleActivity);
        // The delivered and received orders' items are offered; no description is refused.
        android.widget.Spinner items = afterSale.findViewById(R.id.after_sale_item);
        // Two items are offered, and the first is labelled with its order number and product name.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("B5002 Roasted almonds 500 g", items.getAdapter().getItem(0));
        // Without a description the form is refused with a toast, and no service record is
        // created.
        AppHost.click(afterSale, "Send application");
        assertEquals("Choose the item, and describe the problem", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.backend().collection("mall/sale/service").isEmpty());

        ((EditText) afterSale.findViewById(R.id.after_sale_describe)).setText("Half the bag was crushed");
        AppHost.click(afterSale, "Send application");
        AppHost.run(1000);
        assertEquals("Application sent", ShadowToast.getTextOfLatestToast());
        com.google.gson.JsonObject service = AppHost.backend().collection("mall/sale/service").get(0);
        // The application is tied to the first item's order, 5002, and keeps the typed
        // description.
        assertEquals("5002", service.get("orderId").getAsString());
        assertEquals("Half the bag was crushed", service.get("serviceDescribe").getAsString());

        assertTrue(AppHost.click(afterSale, "Handling"));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(afterSale);
        assertTrue(texts.toString(), texts.contains("Roasted almonds 500 g"));
        // A handling row shows AS, the service's objectId, two spaces and its status.
        assertTrue(texts.contains("AS" + service.get("objectId").getAsString() + "  Waiting"));

        // Its progress; the parcel sent back is recorded from there.
        ListView handling = (ListView) ((androidx.viewpager.widget.ViewPager) afterSale.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.after_sale_list);
        // Page 1 of the view pager holds the handling list. Clicking its first row opens that
        // service's progress.
        handling.performItemClick(handling.getChildAt(0), 0, 0);
        Activity progress = AppHost.followNext();
        assertTrue(progress instanceof AfterSaleProgressDetailActivity);
        assertTrue(AppHost.texts(progress).toString(), AppHost.texts(progress).contains("Half the bag was crushed"));
        assertTrue(AppHost.click(progress, "Send back a parcel"));
        // The screen for recording the parcel that is sent back, where the tracking number is
        // typed.
        Activity chooser = AppHost.followNext();
        ((EditText) chooser.findViewById(R.id.express_number)).setText("YT20261215");
        // Done finishes this screen with a result. The next line hands that result to the progress
        // screen, which saves it to the backend.
        AppHost.click(chooser, "Done");
        shadowOf(progress).receiveResult(chooser.getIntent(), Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        AppHost.run(1000);
        assertTrue(AppHost.texts(progress).toString(), AppHost.texts(progress).contains("YT20261215"));
        assertTrue(AppHost.texts(progress).contains("SF Express"));
        service = AppHost.backend().collection("mall/sale/service").get(0);
        assertEquals("YT20261215", service.get("expressNum").getAsString());
        // No company is picked in the test. The one saved is shown as SF Express and stored under
        // the code shunfeng.
        assertEquals("shunfeng", service.get("expressCompanyCode").getAsString());
    }

    @Test
    public void ac9_shoppingCardsListAndBindByPassword() {
        Activity cards = open(signIn(), "Shopping cards");
        assertTrue(cards instanceof MyShoppingCardActivity);
        List<String> texts = AppHost.texts(cards);
        assertTrue(texts.toString(), texts.contains("Gift card"));
        // The Usable tab shows its card count in brackets, so the count moves from 1 to 2 once a
        // card is bound.
        assertTrue(texts.contains("Usable (1)"));

        // The card's password has 16 characters; Bind stays off until it has them all.
        assertTrue(AppHost.click(cards, "Bind a new card"));
        // The field sits in the dialog opened by "Bind a new card", not in the activity's own view
        // tree.
        EditText password = AppHost.dialog().findViewById(R.id.et_new_card);
        // 15 characters, one short of 16, so Bind stays disabled.
        password.setText("abcd1234efgh567");
        assertFalse(AppHost.dialog().findViewById(R.id.tv_bind).isEnabled());
        password.setText("abcd1234efgh5678");
        // The field regroups what is typed: "abcd1234efgh5678" becomes upper case in four groups
        // of four joined by dashes.
        assertEquals("ABCD-1234-EFGH-5678", password.getText().toString());
        AppHost.click(cards, "Bind");
        AppHost.run(1000);
        assertEquals("Card bound", ShadowToast.getTextOfLatestToast());
        texts = AppHost.texts(cards);
        assertTrue(texts.toString(), texts.contains("Gift card 100"));
        // The new card is listed and counted among the usable ones.
        assertTrue(texts.contains("Usable (2)"));
        // The bound card is the member's.
        assertEquals("1", AppHost.backend().collection("giftCard/client").get(1).get("memberId").getAsString());
    }

    /** WeChat answers the way its app does: an Intent to the entry screen, made by the SDK's own channel. */
    static Activity answerFromWechat(com.tencent.mm.opensdk.modelbase.BaseResp resp, Class<?> entry) {
        // Only a successful PayResp tells the channel server the bill is paid. Its bill id is the
        // prepayId with the "prepay-" prefix cut off by length.
        if (resp instanceof com.tencent.mm.opensdk.modelpay.PayResp && resp.errCode == 0) {
            // WeChat Pay's server tells the platform of the bill its prepay id is for.
            com.tianma.yigou.backend.ChannelServer.paid("wx_app", ((com.tencent.mm.opensdk.modelpay.PayResp) resp).prepayId.substring("prepay-".length()));
        }
        // The response is written into a bundle the way the SDK serialises it. The token key lets
        // the receiving side accept the message.
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Args for the SDK's send. The package and class name aim the intent at the app's own
        // entry screen.
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = AppHost.app().getPackageName();
        // WeChat calls the app package's wxapi.WXEntryActivity or wxapi.WXPayEntryActivity.
        args.targetClassName = AppHost.app().getPackageName() + ".wxapi." + entry.getSimpleName();
        // The same token constant as the bundle's wx_token_key, and the content string the SDK
        // uses for a response.
        args.token = com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send returns true once the intent is dispatched. followNext then returns the entry
        // screen it started.
        assertTrue(com.tencent.mm.opensdk.channel.MMessageActV2.send(AppHost.app(), args));
        return AppHost.followNext();
    }

    @Test
    public void wechatShareResultsReachTheListener() {
        final List<String> told = new java.util.ArrayList<>();
        // Replaces the static listener that the entry screen's share results are passed to, so
        // each callback adds one word to told.
        com.maxleap.social.thirdparty.auth.WechatAuthProvider.eventListener = new com.maxleap.social.EventListener() {
            @Override
            public void onSuccess() {
                told.add("shared");
            }

            @Override
            public void onCancel() {
                told.add("cancelled");
            }

            @Override
            public void onError(com.maxleap.social.HermsException e) {
                told.add("error " + e.getCode());
            }
        };
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp cancelled = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        cancelled.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled share must reach onCancel, and the entry screen finishes at once.
        Activity entry = answerFromWechat(cancelled, WXEntryActivity.class);
        assertTrue(entry instanceof WXEntryActivity);
        assertTrue(entry.isFinishing());
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp denied = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        denied.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied share reaches onError carrying WeChat's errCode, −4 for ERR_AUTH_DENIED, so the
        // list reads cancelled then "error -4".
        answerFromWechat(denied, WXEntryActivity.class);
        assertEquals(java.util.Arrays.asList("cancelled", "error -4"), told);
    }

    @Test
    public void wechatSignInCancelledOrMiniProgramLeftClosesTheEntry() {
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp cancelled = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        cancelled.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled sign-in finishes the entry screen without signing anyone in.
        assertTrue(answerFromWechat(cancelled, WXEntryActivity.class).isFinishing());
        // The mini program the user backed out of answers with no message.
        com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Resp left = new com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Resp();
        // The mini program response keeps its defaults, and the entry screen still closes.
        assertTrue(answerFromWechat(left, WXEntryActivity.class).isFinishing());
    }

    @Test
    public void wechatSignInSignsInTheWechatUsersMember() {
        // WeChat answers the sign-in its user agreed to with a code; the app exchanges it for a session.
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp agreed = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        agreed.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
        // The backend issues a one-time code bound to the WeChat open id wx-ann. The app trades it
        // for a session once run(1000) lets the request finish.
        agreed.code = AppHost.backend().wechatCode("wx-ann");
        assertTrue(answerFromWechat(agreed, WXEntryActivity.class).isFinishing());
        AppHost.run(1000);
        com.ixdelin.mobile.module.common.utils.UserManager users = com.ixdelin.mobile.module.common.utils.UserManager.getInstance();
        assertTrue(users.isLogin(AppHost.app()));
        String memberId = null;
        // Finds the objectId of the member whose wechatOpenId is wx-ann. The last match wins, and
        // the result stays null if none matches.
        for (JsonObject member : AppHost.backend().collection("mems")) {
            memberId = member.has("wechatOpenId") && member.get("wechatOpenId").getAsString().equals("wx-ann") ? member.get("objectId").getAsString() : memberId;
        }
        assertEquals(memberId, users.getUserId(AppHost.app()));

        // A code is good once: answered again, it signs no one in.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        // Sends the same code a second time after the session was removed. A spent code must leave
        // the user signed out.
        answerFromWechat(agreed, WXEntryActivity.class);
        AppHost.run(1000);
        assertFalse(users.isLogin(AppHost.app()));
    }

    @Test
    public void ac15_businessScopeFromTheBundledTypes() {
        // No sign-in is done: the business types are bundled with the app, not fetched.
        Activity range = AppHost.start(new Intent(AppHost.app(), BusinessRangeActivity.class));
        List<String> texts = AppHost.texts(range);
        assertTrue(texts.toString(), texts.contains("Food"));
        assertTrue(texts.contains("Services"));
        // Selecting the Retail tab fills the subtype list with Retail's types.
        assertTrue(AppHost.click(range, "Retail"));
        assertTrue(AppHost.texts(range).toString(), AppHost.texts(range).contains("Groceries"));
        // Child 1 of the pager is the subtype list. Clicking its first row returns the choice and
        // finishes the screen.
        ListView subtypes = (ListView) ((androidx.viewpager.widget.ViewPager) range.findViewById(R.id.viewpager)).getChildAt(1);
        subtypes.performItemClick(subtypes.getChildAt(0), 0, 0);
        assertTrue(range.isFinishing());
        // The result names the type as parent/child, with the id of the subtype picked.
        assertEquals("Retail/Groceries", shadowOf(range).getResultIntent().getStringExtra("name"));
        assertEquals("21", shadowOf(range).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void levelBenefitsShowAGoldLevelBoughtOnline() {
        // Signs in a second member through AppHost, not the local signIn. That member has a zero
        // balance.
        AppHost.signIn("13900000002");
        // Opens the level screen by its link route, not through the account page.
        Activity benefits = AppHost.openLink("module.account.levelbuy");
        assertTrue(benefits instanceof MemberLevelBenefitsActivity);
        AppHost.run(1000);
        ((ViewPager) benefits.findViewById(R.id.head_view_pager)).setCurrentItem(1);
        // Lets the second header page and its goods load before the texts are read.
        AppHost.run(1000);
        List<String> texts = AppHost.texts(benefits);
        assertTrue(texts.toString(), texts.contains("Gold member"));
        assertTrue(texts.contains("Gold ¥20 off"));
        assertTrue(texts.contains("Navel oranges 2 kg"));

        // With a balance of 0, only online payment is offered.
        assertTrue(AppHost.click(benefits, "Buy now"));
        // The member's balance (0) does not cover the level, so only paying online is offered.
        assertTrue(AppHost.texts(benefits).contains("Balance not enough"));
        assertTrue(AppHost.click(benefits, "Pay online"));
        AppHost.run(1000);
        Intent pay = shadowOf(benefits).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(18, pay.getIntExtra("payType", 0));
        // 9900 fen is the level's ¥99.00 price. A level order is written to mems/2/levelOrders
        // before any payment.
        assertEquals(9900, pay.getLongExtra("order_price", 0));
        assertEquals(1, AppHost.backend().collection("mems/2/levelOrders").size());
        AppHost.payByAlipay(pay);
        // mems index 1 is member 2. Paying sets his level to Gold member.
        assertEquals("Gold member", AppHost.backend().collection("mems").get(1).getAsJsonObject("level").get("name").getAsString());
        shadowOf(benefits).receiveResult(pay, Activity.RESULT_OK, null);
        // An OK pay result makes the benefits screen start PaySuccessActivity.
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(benefits).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page of one step of the settle-in form. */
    private static android.view.View step(Activity settle, int step) {
        // Each settle-in page is a fragment whose arguments carry its step number. The default −1
        // means a fragment without that key never matches.
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) settle).getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("step", -1) == step) {
                return page.getView();
            }
        }
        // Fails the test, naming the step, when no fragment for it is attached.
        throw new AssertionError("no step " + step);
    }

    private static void fill(android.view.View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's: the logo is decoded as on a device
    public void ac15_merchantSettleInSubmitsTheFormWithALogoThenPaysTheDeposit() throws Exception {
        // Grants location, phone-state, storage and camera permissions up front, so permission
        // checks in the flow pass without a prompt.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        android.location.LocationManager location = (android.location.LocationManager) AppHost.app().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Enables the GPS provider so location is reported as available.
        shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // A fixed Shanghai location (31.2, 121.4) for AMapLocationClient. The finally block clears
        // it and MerchantSettledActivity.lastLocation so later tests do not see it.
        AMapLocationClient.fix = new AMapLocation(0, "", 31.2, 121.4, "Shanghai", "1 Xuhui Road, Shanghai");
        try {
            Activity settle = open(signIn(), "Open a shop");
            assertTrue(settle instanceof MerchantSettledActivity);
            ViewPager steps = (ViewPager) settle.findViewById(R.id.nvp_step);

            // A step with an empty field does not go on.
            step(settle, 0).findViewById(R.id.btn_settled_next).performClick();
            // Step 0 with empty fields stays on page 0 and shows a toast.
            assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
            assertEquals(0, steps.getCurrentItem());
            fill(step(settle, 0), R.id.et_settled_shop_name, "Nut House");
            fill(step(settle, 0), R.id.et_settled_shop_desc, "Nuts and dried fruit");
            // CO14: the logo picked is sent at once, and not again on "Next".
            ((RecyclerView) step(settle, 0).findViewById(R.id.prv_settled_logo)).getChildAt(0).performClick();
            // The logo slot opens a selector screen. That screen starts its own picker for a
            // result, which is answered below.
            Activity selector = AppHost.followNext();
            // Writes a real 40 × 40 PNG into the cache directory. Native graphics mode lets the
            // app decode it as on a device.
            java.io.File logo = new java.io.File(AppHost.app().getCacheDir(), "logo.png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(logo)) {
                android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            // Replies to the selector's picker with the file's Uri as its data. The selector then
            // returns the image to the settle-in form.
            shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(logo)));
            AppHost.run(1500);
            List<JsonObject> files = AppHost.backend().collection("qiniu/files");
            // The logo is uploaded as soon as it is picked, giving exactly one file.
            assertEquals(1, files.size());
            step(settle, 0).findViewById(R.id.btn_settled_next).performClick();
            AppHost.run(500);
            // Going to the next step does not upload again, so the count is still 1 and the pager
            // moves to page 1.
            assertEquals(1, files.size());
            assertEquals(1, steps.getCurrentItem());

            step(settle, 1).findViewById(R.id.tv_settled_range).performClick();
            Intent range = shadowOf(settle).getNextStartedActivityForResult().intent;
            assertEquals(BusinessRangeActivity.class.getName(), range.getComponent().getClassName());
            // Feeds back the choice as BusinessRangeActivity returns it: the id and the
            // parent/child name.
            shadowOf(settle).receiveResult(range, Activity.RESULT_OK, new Intent().putExtra("id", "21").putExtra("name", "Retail/Groceries"));
            fill(step(settle, 1), R.id.et_settled_detail_address, "Shop 3");
            step(settle, 1).findViewById(R.id.btn_settled_next).performClick();
            fill(step(settle, 2), R.id.et_settled_operator, "Li Lei");
            fill(step(settle, 2), R.id.et_settled_phone, "13900000000");
            step(settle, 2).findViewById(R.id.btn_settled_next).performClick();
            // With every field filled, steps 1 and 2 advance to page 3, the agreement.
            assertEquals(3, steps.getCurrentItem());
            ((android.widget.CheckBox) step(settle, 3).findViewById(R.id.cb_settled_agree)).setChecked(true);
            step(settle, 3).findViewById(R.id.btn_settled_next).performClick();
            // Submitting needs the box checked. run(1500) lets the application request finish.
            AppHost.run(1500);

            List<JsonObject> applies = AppHost.backend().collection("shopApplies");
            assertEquals(1, applies.size());
            assertEquals("Nut House", applies.get(0).get("shopName").getAsString());
            assertEquals("Retail/Groceries", applies.get(0).get("sellScope").getAsString());
            // The application's logo is the URL of the uploaded file, and no shop pictures are
            // sent.
            assertEquals(files.get(0).get("url").getAsString(), applies.get(0).get("logo").getAsString());
            assertEquals(0, applies.get(0).getAsJsonArray("shopPics").size());
            List<String> texts = AppHost.texts(settle);
            assertTrue(texts.toString(), texts.contains("Submitted: pay the fee to have it reviewed"));
            assertTrue(AppHost.click(settle, "Pay the fee"));
            AppHost.run(1000);
            Intent pay = shadowOf(settle).getNextStartedActivityForResult().intent;
            assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
            // The deposit is 50000 fen, the ¥500.00 later shown as paid.
            assertEquals(50000, pay.getLongExtra("order_price", 0));
            assertEquals(23, pay.getIntExtra("payType", 0));
            AppHost.payByAlipay(pay);
            // Paying changes the application's marginPriceStatus at the backend before the screen
            // gets its result.
            assertEquals(2, AppHost.backend().collection("shopApplies").get(0).get("marginPriceStatus").getAsInt());
            shadowOf(settle).receiveResult(pay, Activity.RESULT_OK, null);
            assertTrue(AppHost.texts(settle).contains("Submitted: awaiting review"));
            // Opened again, the fee shows paid.
            texts = AppHost.texts(open(signIn(), "Open a shop"));
            // Reopened, the screen shows the deposit as paid and no longer offers to pay.
            assertFalse(texts.toString(), texts.contains("Pay the fee"));
            assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Deposit", "¥500.00", "Paid")));
        } finally {
            // Runs even when an assertion fails, so the static location state never leaks into
            // other tests.
            AMapLocationClient.fix = null;
            MerchantSettledActivity.lastLocation = null;
        }
    }
}
