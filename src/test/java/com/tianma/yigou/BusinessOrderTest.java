package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderSubmittedActivity;
import com.ixdelin.mobile.module.business.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.business.activities.PreSellOrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ReceiptActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeOrderConfirmActivity;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Confirming and submitting orders, what follows paying, member levels, pre-sale and paid knowledge. */
@RunWith(RobolectricTestRunner.class)
public class BusinessOrderTest {

    @Before
    public void setUp() {
        // Reset comes first so that each test sees only the seeded data and none of the orders,
        // balances or gift card use left by earlier tests.
        AppHost.backend().reset();
        // Member 1's default address 301 is what buy-now orders carry as receiverAddressId. Tests
        // that need another member or balance call signIn again, which overwrites this stored
        // user.
        signIn("{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Demo member\",\"phone\":\"13800000000\",\"defaultAddressId\":\"301\",\"addressIds\":[\"301\"],\"balance\":20000,\"integral\":120}");
    }

    private static void signIn(String user) {
        // Signs in by writing the user JSON straight to the app's preferences, not through the
        // sign-in screen, so the backend is not asked for a code or a session.
        PrefUtil.putString(AppHost.app(), "user", "user_json", user);
    }

    /** A product as the product page hands it to checkout ("buy now"). */
    private static ProductData product(String id, String mallId, String title, long price, int count) {
        // Built through Gson from JSON so that every field a checkout reads is set without
        // setters. count is the quantity bought and price is in cents: 2990 is shown as ¥29.90.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"mallId\":\"" + mallId + "\",\"mallTitle\":\"Shop " + mallId
                + "\",\"title\":\"" + title + "\",\"price\":" + price + ",\"count\":" + count
                + ",\"valid\":true,\"checked\":true,\"isNeedPost\":true,\"freightId\":\"\"}", ProductData.class);
    }

    private static List<JsonObject> orders() {
        // Member 1's order collection. Tests that sign in member 4 read "mems/4/mallOrders"
        // themselves.
        return AppHost.backend().collection("mems/1/mallOrders");
    }

    private static Activity buyNow(ProductData product) {
        Intent intent = new Intent(AppHost.app(), OrderConfirmActivity.class);
        intent.putExtra("intent_key_product_data", product);
        // AppHost.start runs only 300 ms after setup. The extra run(800) gives the screen's
        // address and pricing calls time to answer before a test reads its texts.
        Activity confirm = AppHost.start(intent);
        AppHost.run(800);
        return confirm;
    }

    @Test
    public void buyNowStoresTheOrderWithItsTotalAndGoesToPay() throws Exception {
        // Counted first because member 1 already has seeded orders, such as 5005, after the reset.
        int before = orders().size();
        // The screen sends price 1 for two 250 g tins: the backend prices them at that spec's stored 26.00.
        ProductData tea = product("208", "101", "Longjing green tea", 1, 2);
        // Picks the tin spec whose stored price the backend uses. Worked through: 2 × 2600 = 5200
        // cents, shown as ¥52.00.
        tea.setCustomAttrKey("w2");
        Activity confirm = buyNow(tea);
        List<String> texts = AppHost.texts(confirm);
        assertTrue(texts.toString(), texts.contains("Demo member"));
        assertTrue(texts.toString(), texts.contains("To pay: ¥52.00"));

        assertTrue(AppHost.click(confirm, "Submit order"));
        AppHost.run(800);
        assertEquals(before + 1, orders().size());
        // The newest order is taken to be the collection's last element.
        JsonObject order = orders().get(orders().size() - 1);
        assertEquals(5200, order.get("total").getAsLong());
        assertEquals(1, order.get("orderStatus").getAsInt());
        assertEquals(301, order.get("receiverAddressId").getAsInt());
        assertEquals("13800000000", order.get("tel").getAsString());

        // The pay screen is only recorded as started for a result, not launched. payByAlipay
        // starts it from this intent.
        Intent pay = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5200, pay.getLongExtra("order_price", 0));
        assertEquals(4, pay.getIntExtra("payType", 0));
        AppHost.payByAlipay(pay);
        // Paying moves the stored order's status from 1, as asserted at submission, to 2.
        assertEquals(2, orders().get(orders().size() - 1).get("orderStatus").getAsInt());
        // My orders lists it under its status.
        Activity mine = OrderListsMoreTest.openOrders();
        AppHost.click(mine, "Awaiting shipment");
        AppHost.run(2000);
        assertTrue(AppHost.texts(mine).toString(), AppHost.texts(mine).containsAll(java.util.Arrays.asList("Longjing green tea x2", "Green Orchard")));

        // The payment went through, so the pay result shows the order.
        shadowOf(confirm).receiveResult(pay, Activity.RESULT_OK, new Intent());
        Activity success = AppHost.followNext();
        assertTrue(success instanceof PaySuccessActivity);
        AppHost.run(500);
        assertTrue(AppHost.texts(success).toString(), String.join(" ", AppHost.texts(success)).contains("52.00"));
        assertTrue(AppHost.texts(success).toString(), String.join(" ", AppHost.texts(success)).contains("Receiver: Demo member"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aGiftCardPaysPartOfTheOrder() {
        // Two oranges at 2990 cost 5980 cents. The ¥50.00 card covers 5000 of them, so 980 is left
        // to pay, shown as ¥9.80.
        Activity confirm = buyNow(product("201", "101", "Navel oranges 2 kg", 2990, 2));
        assertTrue(AppHost.click(confirm, "Gift cards"));
        AppHost.run(800);
        AppHost.click(confirm, "Gift card ¥50.00 left");
        assertTrue(AppHost.click(confirm, "OK"));
        AppHost.run(800);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("To pay: ¥9.80"));
        assertTrue(AppHost.click(confirm, "Submit order"));
        AppHost.run(800);
        JsonObject order = orders().get(orders().size() - 1);
        assertEquals(980, order.get("payPrice").getAsLong());
        // The card is emptied: its whole 5000 went to this order.
        assertEquals(0, AppHost.backend().collection("giftCard/client").get(0).get("balance").getAsLong());
    }

    @Test
    public void anOrderWithoutAnAddressIsRefused() {
        // Member 4 has no defaultAddressId or addressIds, so the confirm screen has no receiver.
        signIn("{\"id\":\"4\",\"sessionToken\":\"s4\",\"nickName\":\"Dan Zhou\"}");
        Activity confirm = buyNow(product("201", "101", "Navel oranges 2 kg", 2990, 1));
        assertTrue(AppHost.click(confirm, "Submit order"));
        AppHost.run(500);
        assertEquals("Please add a delivery address", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.backend().collection("mems/4/mallOrders").isEmpty());
        // The refusal happens before any order is stored or any pay screen is started.
        assertNull(shadowOf(confirm).getNextStartedActivityForResult());
    }

    @Test
    public void cartCheckoutOfTwoShopsListsTheOrdersAndPaysThemTogether() {
        CartManager cart = CartManager.getInstance(AppHost.app());
        cart.addProduct(product("201", "101", "Navel oranges 2 kg", 2990, 1));
        cart.addProduct(product("203", "102", "Roasted almonds 500 g", 3500, 2));
        int before = orders().size();
        // Without a product extra the confirm screen checks out the cart. Its two products belong
        // to shops 101 and 102, so two orders are stored.
        Activity confirm = AppHost.start(new Intent(AppHost.app(), OrderConfirmActivity.class));
        AppHost.run(800);
        assertTrue(AppHost.click(confirm, "Submit order"));
        AppHost.run(1000);
        assertEquals(before + 2, orders().size());
        // The ordered products left the cart.
        assertTrue(cart.getProducts().isEmpty());

        Activity submitted = AppHost.followNext();
        assertTrue(submitted instanceof OrderSubmittedActivity);
        AppHost.run(500);
        String shown = String.join(" ", AppHost.texts(submitted));
        assertTrue(shown, shown.startsWith("Orders "));
        assertTrue(shown, shown.contains("Roasted almonds 500 g ×2"));
        assertTrue(AppHost.click(submitted, submitted.getString(R.string.pay_button_title)));
        Intent pay = shadowOf(submitted).getNextStartedActivityForResult().intent;
        // Both orders are paid in one go: 2990 + 2 × 3500 = 9990 cents.
        assertEquals(2990 + 7000, pay.getLongExtra("order_price", 0));
    }

    private static JsonObject member(String id) {
        // Linear scan of the backend's members. Returns null when no member has that id.
        for (JsonObject member : AppHost.backend().collection("mems")) {
            if (id.equals(member.get("id").getAsString())) {
                return member;
            }
        }
        return null;
    }

    private static Activity levels() {
        Intent intent = new Intent(AppHost.app(), MemberLevelBuyActivity.class);
        // The price and product id are the extras the level screen is given. Gold's own price
        // comes from the backend's level list.
        intent.putExtra("product_price", 2990L);
        intent.putExtra("product_id", "201");
        Activity buy = AppHost.start(intent);
        AppHost.run(500);
        assertTrue(AppHost.texts(buy).toString(), AppHost.texts(buy).contains("Gold member"));
        // The levels are sorted by discount: the plain level first, Gold second.
        View gold = ((androidx.recyclerview.widget.RecyclerView) buy.findViewById(R.id.rv_member_level_buy)).getChildAt(1);
        gold.findViewById(R.id.btn_item_member_level_buy).performClick();
        AppHost.run(200);
        return buy;
    }

    @Test
    public void aMemberLevelIsBoughtWithTheBalance() {
        signIn("{\"id\":\"4\",\"sessionToken\":\"s4\",\"nickName\":\"Dan Zhou\",\"balance\":50000,\"integral\":0}");
        Activity buy = levels();
        // Picks balance payment in the dialog before confirming; the confirm button's state
        // depends on the method chosen.
        AppHost.dialog().findViewById(R.id.rl_balance_pay).performClick();
        AppHost.dialog().findViewById(R.id.btn_confirm_pay).performClick();
        AppHost.run(800);
        // 50000 − 40100 = 9900 cents taken from the balance, which the records list shows as
        // -99.00.
        assertEquals(40100, member("4").get("balance").getAsLong());
        JsonObject level = member("4").getAsJsonObject("level");
        assertEquals("Gold member", level.get("name").getAsString());
        // Gold lasts a year from now; the member's level id, name and dates are his record's too.
        assertEquals(2, level.get("id").getAsInt());
        // 31536000000 ms is 365 × 86400000 ms, that is 365 days.
        assertEquals(31536000000L, level.get("levelExpireAt").getAsLong() - level.get("levelStartAt").getAsLong());
        assertEquals(level.get("levelExpireAt"), member("4").get("levelExpireAt"));
        assertEquals("Gold member", member("4").get("levelName").getAsString());
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        // The wallet's Records list the payment as an expense.
        Activity records = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.account.activities.BalanceInOutListActivity.class));
        AppHost.run(1000);
        assertTrue(AppHost.texts(records).toString(), AppHost.texts(records).containsAll(java.util.Arrays.asList("Purchase", "-99.00")));
    }

    @Test
    public void aShortBalanceCannotPayForALevel() {
        // A balance of 500 cents is below the 9900 Gold costs, so the dialog refuses balance
        // payment.
        signIn("{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Demo member\",\"balance\":500,\"integral\":0}");
        levels();
        assertFalse(AppHost.dialog().findViewById(R.id.btn_confirm_pay).isEnabled());
        assertEquals("Balance not enough", ((TextView) AppHost.dialog().findViewById(R.id.tv_balance)).getText().toString());
    }

    @Test
    public void aPreSaleTakesTheDepositFirstThenTheBalance() throws Exception {
        // The crabs' page shows the deposit; "Pay the deposit" opens the pre-sale confirmation.
        Activity page = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "205"));
        AppHost.run(2000);
        assertTrue(AppHost.texts(page).toString(), AppHost.texts(page).containsAll(java.util.Arrays.asList("Deposit ¥20.00, counts as ¥30.00", "Pay in full; ships in October")));
        // AppHost.click looks in the showing dialog first, so the "OK" that follows presses the
        // dialog's button when one is open.
        assertTrue(AppHost.click(page, "Pay the deposit"));
        assertTrue(AppHost.click(page, "OK"));
        Activity deposit = AppHost.followNext();
        AppHost.run(800);
        // Worked through: the price is 19900 and the deposit's deduction is 3000, so the balance
        // due is 16900, shown as ¥169.00. The deposit itself is 2000, shown as ¥20.00.
        assertTrue(AppHost.texts(deposit).toString(), AppHost.texts(deposit).containsAll(java.util.Arrays.asList("Deposit", "¥20.00", "Balance due", "¥169.00", "Shipping", "Quantity 1, to pay ¥20.00")));
        // The invoice row opens the invoice screen; the invoice chosen there comes back to the row.
        assertTrue(AppHost.click(deposit, "No invoice"));
        Activity invoice = AppHost.followNext();
        assertTrue(invoice instanceof ReceiptActivity);
        AppHost.click(invoice, "Plain invoice");
        AppHost.click(invoice, "Personal");
        ((EditText) invoice.findViewById(R.id.receipt_edit_company)).setText("Ann Li");
        AppHost.click(invoice, "OK");
        // handBack waits for the invoice screen to finish and passes its result through a parcel,
        // so the deposit screen gets copies of its objects.
        AppHost.handBack(deposit, invoice);
        assertTrue(AppHost.texts(deposit).toString(), AppHost.texts(deposit).contains("Ann Li"));
        // The address row shows the receiver and, tapped, opens the address list to choose from.
        assertTrue(deposit.findViewById(R.id.address_layout).getHeight() > 0);
        assertTrue(AppHost.click(deposit, "Demo member"));
        // The address list is only recorded as started, not launched, so the deposit screen keeps
        // its current receiver.
        assertEquals(AddressActivity.class.getName(), shadowOf(deposit).getNextStartedActivityForResult().intent.getComponent().getClassName());
        int before = orders().size();

        // Without agreeing to the deposit rule nothing is ordered; agreeing in the dialog submits.
        assertTrue(AppHost.click(deposit, "Submit order"));
        AppHost.run(300);
        assertEquals(before, orders().size());
        // The agree button is found by its string resource's text. The agreement dialog is
        // searched before the screen.
        assertTrue(AppHost.click(deposit, deposit.getString(R.string.pre_sell_deposit_agree_dialog_agree)));
        AppHost.run(800);
        assertEquals(before + 1, orders().size());
        JsonObject stored = orders().get(orders().size() - 1);
        assertEquals(1, stored.get("orderStatus").getAsInt());
        assertEquals("Ann Li", stored.get("receiptHeading").getAsString());
        Intent pay = shadowOf(deposit).getNextStartedActivityForResult().intent;
        // The deposit payment has its own payType (22, where buy-now used 4), and a bill number
        // ending in "_dj".
        assertEquals(22, pay.getIntExtra("payType", 0));
        assertEquals(2000, pay.getLongExtra("order_price", 0));
        assertTrue(pay.getStringExtra("bilNum").endsWith("_dj"));

        // The deposit paid, the order waits for the rest; the order list then opens the same
        // screen for it, which asks the same as the pay screen will.
        AppHost.payByAlipay(pay);
        stored = orders().get(orders().size() - 1);
        // depositPayTime is set at the same moment the status moves from 1 to 18.
        assertEquals(18, stored.get("orderStatus").getAsInt());
        assertTrue(stored.get("depositPayTime").getAsLong() > 0);
        // The stored JSON is turned into an Order and passed as a parcelable extra, as the order
        // list does.
        Order order = new Gson().fromJson(stored, Order.class);
        Activity balance = AppHost.start(new Intent(AppHost.app(), PreSellOrderConfirmActivity.class).putExtra("intent_key_order_data", order));
        AppHost.run(800);
        assertTrue(AppHost.texts(balance).toString(), AppHost.texts(balance).containsAll(java.util.Arrays.asList("Balance due", "¥169.00", "To pay: ¥169.00", "Quantity 1, to pay ¥169.00")));
        assertTrue(AppHost.click(balance, "Submit order"));
        AppHost.run(800);
        Intent rest = shadowOf(balance).getNextStartedActivityForResult().intent;
        assertEquals(4, rest.getIntExtra("payType", 0));
        // 199.00 less the deposit's 30.00 deduction.
        assertEquals(16900, rest.getLongExtra("order_price", 0));

        // The seeded pre-sale order B5005 waits for its balance too: its detail shows it, payable from yesterday.
        Activity detail = AppHost.start(new Intent(AppHost.app(), OrderDetailActivity.class).putExtra("id", "5005"));
        AppHost.run(2000);
        // Yesterday is now minus 86400000 ms, formatted in the default time zone. The test uses
        // startsWith because more text follows the date on that line.
        String from = "Balance from " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(java.util.Arrays.asList("Awaiting balance payment", "Balance due", "¥169.00"))
                && AppHost.texts(detail).stream().anyMatch(text -> text.startsWith(from)));
        // Opened as the order list opens it: it goes to its member's address.
        Activity b5005 = AppHost.start(new Intent(AppHost.app(), PreSellOrderConfirmActivity.class).putExtra("intent_key_order_id", "5005"));
        AppHost.run(800);
        assertTrue(AppHost.texts(b5005).toString(), AppHost.texts(b5005).contains("Demo member"));
        assertTrue(AppHost.click(b5005, "Submit order"));
        AppHost.run(800);
        assertEquals(16900, shadowOf(b5005).getNextStartedActivityForResult().intent.getLongExtra("order_price", 0));
        // The balance submitted, the order waits for it to be paid online.
        assertEquals(19, AppHost.backend().collection("mems/1/mallOrders").stream().filter(o -> o.get("id").getAsString().equals("5005")).findFirst().get().get("orderStatus").getAsInt());
    }

    @Test
    public void aPreSaleThatNeedsNoPostIsOrderedWithoutAnAddress() {
        // isNeedPost is false and the presell block gives the deposit inline, so nothing about the
        // order needs an address.
        ProductData crabs = new Gson().fromJson("{\"id\":\"205\",\"mallId\":\"101\",\"title\":\"Hairy crabs gift box\",\"price\":19900,\"count\":1,"
                + "\"isNeedPost\":false,\"mallScope\":{\"objectId\":\"101\"},\"presell\":{\"presellType\":2,\"depositPrice\":2000,\"depositDeductionPrice\":3000}}", ProductData.class);
        // No extra run here: start's own 300 ms is enough, because there is no address to load.
        Activity deposit = AppHost.start(new Intent(AppHost.app(), PreSellOrderConfirmActivity.class).putExtra("intent_key_product_data", crabs));
        int before = orders().size();
        assertTrue(AppHost.click(deposit, "Submit order"));
        // The agree button is clicked right after submit, since AppHost.click already runs the
        // looper for 300 ms.
        assertTrue(AppHost.click(deposit, deposit.getString(R.string.pre_sell_deposit_agree_dialog_agree)));
        AppHost.run(800);
        assertEquals(before + 1, orders().size());
        assertEquals(2000, shadowOf(deposit).getNextStartedActivityForResult().intent.getLongExtra("order_price", 0));
    }

    private static Activity knowledgeCheckout() {
        // The course costs 1990, which the screen shows as 19.9 coins.
        ProductData course = new Gson().fromJson("{\"id\":\"206\",\"mallId\":\"101\",\"title\":\"Phone photography course\",\"price\":1990,\"count\":1,\"valid\":true}", ProductData.class);
        Activity confirm = AppHost.start(new Intent(AppHost.app(), KnowledgeOrderConfirmActivity.class).putExtra("intent_key_knowledge_order_data", course));
        AppHost.run(800);
        assertTrue(AppHost.texts(confirm).contains("Add remarks"));
        assertTrue(AppHost.click(confirm, "Submit order"));
        AppHost.run(800);
        return confirm;
    }

    @Test
    public void aCourseIsBoughtWithKnowledgeCoins() {
        signIn("{\"id\":\"4\",\"sessionToken\":\"s4\",\"nickName\":\"Dan Zhou\",\"balance\":50000}");
        Activity confirm = knowledgeCheckout();
        // Member 4's collection is empty after the reset, so get(0) is this purchase.
        JsonObject order = AppHost.backend().collection("mems/4/mallOrders").get(0);
        assertEquals(1990, order.get("balanceFee").getAsLong());
        assertEquals(2, order.get("orderStatus").getAsInt());
        // 50000 − 1990 = 48010: the course is paid from the balance at once, with no pay screen.
        assertEquals(48010, member("4").get("balance").getAsLong());
        Intent success = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        // come_from tells the pay result screen which checkout opened it.
        assertEquals("KnowledgeOrderConfirmActivity", success.getStringExtra("come_from"));
    }

    @Test
    public void tooFewKnowledgeCoinsAskForATopUpThatBuysTheCourse() {
        signIn("{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Demo member\",\"balance\":0}");
        int before = orders().size();
        Activity confirm = knowledgeCheckout();
        // With a balance of 0, a reminder dialog opens instead of an order, and nothing is stored.
        assertTrue(AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.tv_dialog_remind_sure) != null);
        assertEquals(before, orders().size());

        // A ¥10 top-up gives its 100 coins: the course is then bought with them.
        AppHost.dialog().findViewById(R.id.tv_dialog_remind_sure).performClick();
        Activity topUp = AppHost.followNext();
        androidx.recyclerview.widget.RecyclerView grid = topUp.findViewById(R.id.recycler_view_recharge);
        // Measuring the grid and laying it out at 480 × 800 makes its items real child views that
        // click can find.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // Matching is exact, so the leading space in this text matters.
        AppHost.click(topUp, " 10元");
        AppHost.click(topUp, "Recharge now");
        Activity pay = AppHost.payByAlipay(shadowOf(topUp).getNextStartedActivityForResult().intent);
        // The pay screen's result goes to the top-up screen first, then the top-up's own result
        // goes to the checkout. This is the order in which Android would deliver them.
        AppHost.handBack(topUp, pay);
        // The top-up took the balance from 0 to 10000.
        assertEquals(10000, member("1").get("balance").getAsLong());
        AppHost.handBack(confirm, topUp);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("Paid with knowledge coins: 19.9 coins"));
        assertTrue(AppHost.click(confirm, "Submit order"));
        AppHost.run(800);
        assertEquals(before + 1, orders().size());
        // 10000 − 1990 = 8010 after the course is bought with the topped-up coins.
        assertEquals(8010, member("1").get("balance").getAsLong());
    }
}
