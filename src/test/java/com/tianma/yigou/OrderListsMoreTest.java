/*
 * Drives the signed-in member's order screens through Robolectric and checks them against the
 * AppHost test backend. The screens covered are order search, the pre-sale list, booking a bought
 * service order with the date pickers, booking records, cashier bills and the knowledge-pay
 * success screen. Each test starts screens with intents or taps, then lets their work run with
 * AppHost.run. The shared helpers open the "border" orders fragment in a bare FragmentActivity,
 * open an order's detail by id, and hand a finished screen's result back to its caller. Tests then
 * check shown texts, toasts, started intents, and records in backend collections such as
 * "mall/reserves/order/client".
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.BindingReserveRecordListActivity;
import com.ixdelin.mobile.module.business.activities.CashierInputActivity;
import com.ixdelin.mobile.module.business.activities.CashierOrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.MyCashierOrderActivity;
import com.ixdelin.mobile.module.business.activities.BindingReserveSuccessActivity;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderSearchActivity;
import com.ixdelin.mobile.module.business.activities.PreSellOrderListActivity;
import com.ixdelin.mobile.module.business.activities.QrCodeActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgePaySuccessActivity;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.reverse.activities.DateChooseActivity;
import com.ixdelin.mobile.module.reverse.activities.DateDurationChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My orders, more: the order search, the pre-sale list, booking with a bought order (date choosers, success, records). */
@RunWith(RobolectricTestRunner.class)
public class OrderListsMoreTest {

    @Before
    public void setUp() {
        // Each test gets a fresh backend and a new sign-in. The stored "user_json" preference is
        // removed first, so the sign-in does not start from a user saved by an earlier test.
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        AppHost.signIn("13800000000");
    }

    /** The "border" module as the main screen shows it. */
    static FragmentActivity openOrders() throws Exception {
        // The loop reassigns on every match, so border ends as the last module named "border". If
        // no module has that name it stays null, and the call on it below throws
        // NullPointerException.
        Module border = null;
        for (Module module : ActionUtil.loadModules(AppHost.app())) {
            border = "border".equals(module.getModule()) ? module : border;
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        // The fragment is built by reflection from the module's class name and gets the module
        // under "module", so it starts with the arguments it expects. commitNow attaches it at
        // once, so its views exist when the caller looks them up.
        Fragment fragment = (Fragment) Class.forName(border.getFragmentClassFullName()).newInstance();
        Bundle args = new Bundle();
        args.putSerializable("module", border);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppHost.run(2000);
        return host;
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void answer(Activity caller, Activity callee) {
        // receiveResult matches the callee's starting intent to the caller's pending request and
        // calls the caller's onActivityResult. The caller gets the callee's result code and data,
        // and AppHost.run then lets the caller act on them.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppHost.run(2000);
    }

    /** An order's detail, opened as the order list opens it. */
    private static Activity detail(String id) {
        // The id extra is the only input, as the order list passes it; callers reuse the returned
        // activity to tap its booking buttons.
        Activity detail = AppHost.start(new Intent(AppHost.app(), OrderDetailActivity.class).putExtra("id", id));
        AppHost.run(2000);
        return detail;
    }

    @Test
    public void searchNarrowsTheOrderTabAndKeepsTheHistory() throws Exception {
        FragmentActivity orders = openOrders();
        RecyclerView all = orders.findViewById(R.id.my_order_list);
        // The orders tab lists all 7 seeded orders before the search; the same adapter is checked
        // again after the result comes back.
        assertEquals(7, all.getAdapter().getItemCount());
        orders.findViewById(R.id.search).performClick();
        Activity search = AppHost.followNext();
        assertTrue(search instanceof OrderSearchActivity);
        EditText field = search.findViewById(R.id.search);
        // A query of only spaces is ignored: the search screen stays open, so blank input never
        // reaches the order list.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(search.isFinishing());
        // The padded query is accepted and finishes the screen; the history offered later reads
        // "almonds", so the spaces are trimmed before the word is kept.
        field.setText(" almonds ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        answer(orders, search);
        List<String> texts = AppHost.texts(orders);
        assertTrue(texts.toString(), texts.contains("Roasted almonds 500 g x1"));
        // After the result is handed back, the same RecyclerView's adapter holds just the one
        // matching order, down from 7.
        assertEquals(1, all.getAdapter().getItemCount());

        // The next search offers the word again; a tap searches with it.
        orders.findViewById(R.id.search).performClick();
        search = AppHost.followNext();
        assertEquals("almonds", ((EditText) search.findViewById(R.id.search)).getText().toString());
        // Tapping the history entry searches with it directly and finishes the screen, without
        // editing the field.
        assertTrue(AppHost.click(search, "almonds"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void preSaleOrdersHaveTheirOwnList() throws Exception {
        FragmentActivity orders = openOrders();
        // Under the "Awaiting payment" tab the pre-sale order is not listed; it is only reachable
        // through the separate "Pre-sale orders (1)" entry.
        AppHost.click(orders, "Awaiting payment");
        AppHost.run(2000);
        assertFalse(AppHost.texts(orders).contains("Hairy crabs gift box x1"));
        assertTrue(AppHost.texts(orders).toString(), AppHost.click(orders, "Pre-sale orders (1)"));
        Activity presale = AppHost.followNext();
        assertTrue(presale instanceof PreSellOrderListActivity);
        AppHost.run(2000);
        List<String> texts = AppHost.texts(presale);
        assertTrue(texts.toString(), texts.contains("Hairy crabs gift box x1"));
        assertFalse(texts.contains("Navel oranges 2 kg x1"));
        // Its deposit paid, "Pay" asks the rest: 199.00 less the deposit's 30.00 deduction.
        assertTrue(AppHost.click(presale, "Pay"));
        Activity rest = AppHost.followNext();
        AppHost.run(2000);
        assertTrue(AppHost.texts(rest).toString(), AppHost.texts(rest).contains("To pay: ¥169.00"));
    }

    /** Gives order 5006 a reservation item with these days and hours, then books it with the plain date and time pickers. */
    private static void bookWithThePlainPickers(String validDate, String validTime, String originValidTime, int year, int month, int day, int hour, int minute) throws Exception {
        // The PUT replaces order 5006's reservation item, with the days passed as day numbers (1
        // and 2 in one test, 7 in another). With this item the detail's book button opens date and
        // time dialogs instead of DateChooseActivity. setUp's backend reset runs before each test.
        AppHost.send("PUT", "mems/1/mallOrders/5006", "{\"bindingReserveItem\": {\"id\": \"31\", \"mallId\": \"103\", \"name\": \"Haircut and wash\","
                + " \"status\": 1, \"type\": 1, \"validDate\": \"" + validDate + "\", \"validTime\": \"" + validTime + "\", \"originValidTime\": \"" + originValidTime + "\"}}");
        detail("5006").findViewById(R.id.binding_enter_reserve_btn).performClick();
        // getLatestDialog returns the most recently shown dialog: first the date dialog, then,
        // after the positive click and a run, the time dialog that follows it.
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so callers pass 4 for May.
        date.updateDate(year, month, day);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
    }

    @Test
    public void aBoughtOrderBooksADayAndTimeAndShowsTheBooking() {
        // Order 5006's detail lists its "Haircut and wash" item, and its book button opens
        // DateChooseActivity.
        Activity detail = detail("5006");
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("Haircut and wash"));
        detail.findViewById(R.id.binding_enter_reserve_btn).performClick();
        Activity choose = AppHost.followNext();
        assertTrue(choose instanceof DateChooseActivity);
        ((DatePicker) choose.findViewById(R.id.reserve_date_start)).updateDate(2099, 4, 20);
        ((TimePicker) choose.findViewById(R.id.reserve_time)).setCurrentHour(10);
        ((TimePicker) choose.findViewById(R.id.reserve_time)).setCurrentMinute(30);
        // The date picker's month 4 is May, so 2099-04-20 in the call becomes the booking's
        // "2099-05-20". The time picker set to 10 and 30 becomes "10:30".
        choose.findViewById(R.id.reserve_date_confirm).performClick();
        answer(detail, choose);
        List<JsonObject> bookings = AppHost.backend().collection("mall/reserves/order/client");
        // The newest booking is the last entry of the collection, so earlier seeded bookings do
        // not affect the check.
        JsonObject booked = bookings.get(bookings.size() - 1);
        assertEquals("5006", booked.get("orderId").getAsString());
        assertEquals("2099-05-20", booked.get("durationDate").getAsString());
        assertEquals("10:30", booked.get("durationTime").getAsString());

        Activity success = AppHost.followNext();
        assertTrue(success instanceof BindingReserveSuccessActivity);
        String shown = String.join(" ", AppHost.texts(success));
        // The success screen shows the booking's billNum as the backend stored it, and the date
        // and time joined by a space.
        assertTrue(shown, shown.contains(booked.get("billNum").getAsString()));
        assertTrue(shown, shown.contains("2099-05-20 10:30"));
        AppHost.click(success, "Booking records");
        assertTrue(AppHost.followNext() instanceof BindingReserveRecordListActivity);
    }

    @Test
    public void aTimeOnADayOutsideTheBookingDaysIsRefused() throws Exception {
        // Booked with the plain pickers: Mondays and Tuesdays 09:00-18:00; 2099-05-20 is a Wednesday.
        int before = AppHost.backend().collection("mall/reserves/order/client").size();
        // May 20 is a Wednesday and the allowed days are 1 and 2, so the time is refused with the
        // range toast. The backend's booking count stays at its earlier size.
        bookWithThePlainPickers("1,2", "09:00-18:00", "09:00-18:00", 2099, 4, 20, 10, 30);
        assertEquals(AppHost.app().getString(R.string.activity_reserve_detail_ensure_time_in_range), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppHost.backend().collection("mall/reserves/order/client").size());
    }

    @Test
    public void aTimeAfterMidnightOfSundaysWindowIsBookedOnMonday() throws Exception {
        // Sundays 22:00-02:00, running into the next day; 2099-05-18 is a Monday.
        int before = AppHost.backend().collection("mall/reserves/order/client").size();
        // 01:00 on Monday falls inside Sunday's 22:00-02:00 window, which runs past midnight. The
        // booking is accepted and the collection grows by exactly one.
        bookWithThePlainPickers("7", "22:00-02:00 next day", "22:00-02:00", 2099, 4, 18, 1, 0);
        assertEquals(before + 1, AppHost.backend().collection("mall/reserves/order/client").size());
    }

    @Test
    public void aDayRangeEndingBeforeItStartsIsRefused() {
        // Order 5007's reservation item opens DateDurationChooseActivity, which takes a start and
        // an end date rather than one day and a time.
        Activity detail = detail("5007");
        detail.findViewById(R.id.binding_enter_reserve_btn).performClick();
        Activity choose = AppHost.followNext();
        assertTrue(choose instanceof DateDurationChooseActivity);
        ((DatePicker) choose.findViewById(R.id.reserve_date_start)).updateDate(2099, 4, 20);
        ((DatePicker) choose.findViewById(R.id.reserve_date_end)).updateDate(2099, 4, 18);
        choose.findViewById(R.id.reserve_date_confirm).performClick();
        // An end date of May 18 before the May 20 start keeps the screen open and shows the
        // end-before-start toast.
        assertFalse(choose.isFinishing());
        assertEquals(AppHost.app().getString(R.string.mreserve_date_end_before_start), ShadowToast.getTextOfLatestToast());
        ((DatePicker) choose.findViewById(R.id.reserve_date_end)).updateDate(2099, 4, 22);
        choose.findViewById(R.id.reserve_date_confirm).performClick();
        answer(detail, choose);
        List<JsonObject> bookings = AppHost.backend().collection("mall/reserves/order/client");
        // Once the end is moved to May 22, the two dates are stored as one durationDate string
        // joined by a comma: "2099-05-20,2099-05-22".
        assertEquals("2099-05-20,2099-05-22", bookings.get(bookings.size() - 1).get("durationDate").getAsString());
    }

    @Test
    public void bookingRecordsShowWhoCheckedThemOffAndTheCheckOffCode() {
        Activity detail = detail("5006");
        detail.findViewById(R.id.binding_reserve_record_btn).performClick();
        Activity records = AppHost.followNext();
        assertTrue(records instanceof BindingReserveRecordListActivity);
        AppHost.run(2000);
        List<String> texts = AppHost.texts(records);
        // The records list shows R903 with the clerk who checked it off, and does not show R901.
        assertTrue(texts.toString(), texts.contains("R903"));
        assertTrue(texts.contains("Shop clerk Li"));
        assertFalse(texts.contains("R901"));
        AppHost.click(records, "Check-off code");
        Activity code = AppHost.followNext();
        assertTrue(code instanceof QrCodeActivity);
        // The QR screen receives the record's code in the "bill_num" extra, expected here as
        // "r903_R903".
        assertEquals("r903_R903", code.getIntent().getStringExtra("bill_num"));
    }

    @Test
    public void cashierOrderDetailShowsTheBillAndCancelsIt() {
        Intent pay = new Intent(AppHost.app(), CashierInputActivity.class).putExtra("cashierName", "Green Orchard").putExtra("mallId", "101")
                .putStringArrayListExtra("channelTypes", new ArrayList<>(Arrays.asList("3"))).putStringArrayListExtra("payTypes", new ArrayList<String>());
        Activity cashier = AppHost.start(pay);
        ((EditText) cashier.findViewById(R.id.et_money)).setText("12.5");
        AppHost.click(cashier, "Pay");
        AppHost.run(2000);
        // Clearing the started activities left by the Pay step means the next one taken is the
        // detail that the list tap opens.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        Activity list = AppHost.start(new Intent(AppHost.app(), MyCashierOrderActivity.class));
        AppHost.click(list, "Green Orchard");
        Activity detail = AppHost.followNext();
        assertTrue(detail instanceof CashierOrderDetailActivity);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Awaiting payment"));
        // The 12.5 typed into the cashier screen is shown on the bill as "Total ¥12.50".
        assertTrue(texts.contains("Total ¥12.50"));
        AppHost.click(detail, "Pay now");
        // "Pay now" is checked only by the intent it starts for a result; PayActivity itself is
        // never run.
        assertEquals(PayActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        AppHost.click(detail, "Cancel order");
        AppHost.click(detail, "OK");
        AppHost.run(2000);
        // After cancelling and confirming with "OK", the first cashier record's status is 3 and
        // the detail's label changes to "Closed".
        assertEquals(3, AppHost.backend().collection("mall/cashier").get(0).get("status").getAsInt());
        assertTrue(AppHost.texts(detail).contains("Closed"));
    }

    @Test
    public void knowledgePaySuccessShowsTheCoinsAndLeadsBackToTheOrder() {
        // No code opens this (deprecated) screen: it is started with the order its extra names.
        Order order = new Order();
        order.setId("5003");
        // A balanceFee of 990 is shown as "9.90 coins", which is the fee divided by 100.
        order.setBalanceFee(990);
        Activity success = AppHost.start(new Intent(AppHost.app(), KnowledgePaySuccessActivity.class).putExtra("knowledge_order", order));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(success);
        assertTrue(texts.toString(), texts.contains("Paid with knowledge coins: 9.90 coins"));
        assertTrue(texts.contains("Roasted almonds 500 g  ¥35.00"));
        AppHost.click(success, "Back");
        // "Back" starts OrderDetailActivity for the same order id, 5003, and finishes the success
        // screen.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5003", next.getStringExtra("id"));
        assertTrue(success.isFinishing());
    }
}
