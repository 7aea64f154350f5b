/*
 * Follows what the order detail and order confirm screens open under Robolectric, with AppHost's
 * backend reset and the stored user cleared before each test. detail opens an order by id and,
 * through shows, waits on the app's clock until the shop name appears; the assertions then look at
 * the screen's texts, at the activities it starts and at the records the backend stored. buyNow
 * and submit play checkout: buyNow hands the confirm screen a product and an address the way "buy
 * now" does, and submit taps "Submit order" and returns the order the backend kept. The remark
 * test switches a resource integer through StoreTest.FlavourResources, and tearDown clears that
 * override again.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.business.activities.BigMapActivity;
import com.ixdelin.mobile.module.business.activities.CheckDeliverActivity;
import com.ixdelin.mobile.module.business.activities.ExpressActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderRemarkActivity;
import com.ixdelin.mobile.module.business.activities.OrderRemarkInputActivity;
import com.ixdelin.mobile.module.business.activities.OrderTraceActivity;
import com.ixdelin.mobile.module.business.activities.OrderVoucherListActivity;
import com.ixdelin.mobile.module.business.activities.QrCodeActivity;
import com.ixdelin.mobile.module.business.activities.ReceiptActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.activities.VoucherCenterActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.utils.OrderUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** What the order detail and the order confirm screens open: QR code, rider map, progress, parcels, remarks, invoice, vouchers. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailMoreTest {

    @Before
    public void setUp() {
        // Clearing the stored user means a test that never signs in runs as a guest.
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    @After
    public void tearDown() {
        // The integers put there by the remark test would otherwise stay switched on for every
        // later test in the same JVM.
        StoreTest.FlavourResources.integers.clear();
    }

    /** The order detail as the order screens open it (by its id), once it shows the order's shop. */
    private static Activity detail(String orderId, String shop) {
        // Order screens open the detail with only the order's id; everything else it shows comes
        // from the backend.
        Activity detail = AppHost.start(new Intent(AppHost.app(), OrderDetailActivity.class).putExtra("id", orderId));
        // Waiting for the shop name shows the order has loaded; if it never appears the test fails
        // here, not at a later check.
        assertTrue(shows(detail, shop));
        return detail;
    }

    /** Lets the backend's answers arrive until the screen shows text (at most 5 s of the app's clock). */
    private static boolean shows(Activity activity, String text) {
        // The loop stops as soon as the text appears, or after 25 runs of 200 ms (5000 ms); the
        // last check is returned, so callers decide whether a missing text fails.
        for (int i = 0; i < 25 && !AppHost.texts(activity).contains(text); i++) {
            AppHost.run(200);
        }
        return AppHost.texts(activity).contains(text);
    }

    /**
     * Reads the pixels of the view's bitmap and decodes them with ZXing; MultiFormatReader tries
     * each format, so the same helper reads both the QR code and the line code. A view with no
     * code throws NotFoundException, and a drawable that is not a BitmapDrawable throws
     * ClassCastException.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Returns null when the member has no order with that id.
     */
    private static JsonObject order(String member, String id) {
        for (JsonObject order : AppHost.backend().collection("mems/" + member + "/mallOrders")) {
            if (id.equals(order.get("id").getAsString())) {
                return order;
            }
        }
        return null;
    }

    @Test
    public void theOrderQrCodeCarriesTheBillNumberAndTheShopRowOpensTheShop() throws Exception {
        AppHost.signIn("13800000000");
        Activity detail = detail("5002", "Nut House");
        // Its receiver, and its parcel's carrier by name.
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(java.util.Arrays.asList("Receiver: Demo member", "SF Express SF1001")));
        // click returns whether a view with that text was found, so a missing row fails here.
        assertTrue(AppHost.click(detail, "Visit the shop"));
        Activity shop = AppHost.followNext();
        assertTrue(shop instanceof ShopActivity);
        assertTrue(AppHost.texts(shop).toString(), shows(shop, "Mixed nuts 300 g"));
        assertTrue(AppHost.click(detail, "Order QR code"));
        Activity qr = AppHost.followNext();
        assertTrue(qr instanceof QrCodeActivity);
        AppHost.run(1000);
        assertTrue(AppHost.texts(qr).toString(), AppHost.texts(qr).containsAll(java.util.Arrays.asList("Order QR code", "Order no. B5002")));
        // The QR code and the line code must both encode the bill number, and the progress bar
        // hides once they are drawn.
        assertEquals("B5002", decode((ImageView) qr.findViewById(R.id.vip_qr_code_view)));
        assertEquals("B5002", decode((ImageView) qr.findViewById(R.id.vip_line_code_view)));
        assertEquals(View.GONE, qr.findViewById(R.id.vip_progress_bar).getVisibility());
    }

    @Test
    public void afterSaleFromAnOrderIsAskedForThatOrder() {
        AppHost.signIn("13800000000");
        // A paid order not shipped yet: its refund link opens the application for its own item.
        Activity detail = detail("5007", "Corner Bakery");
        // The link's label comes from string resources, and "OK" confirms the dialog it opens
        // before the after-sale screen starts.
        assertTrue(AppHost.click(detail, AppHost.app().getString(R.string.morder_apply_return_money)));
        AppHost.click(detail, "OK");
        Activity refund = AppHost.followNext();
        assertTrue(refund instanceof AfterSaleActivity);
        AppHost.run(1000);
        android.widget.Spinner items = refund.findViewById(R.id.after_sale_item);
        // The item spinner holds one entry, the item of this order alone.
        assertEquals(1, items.getAdapter().getCount());
        ((EditText) refund.findViewById(R.id.after_sale_describe)).setText("Booked the wrong day");
        AppHost.click(refund, "Send application");
        AppHost.run(1000);
        // The application the backend stored names order 5007.
        assertEquals("5007", AppHost.backend().collection("mall/sale/service").get(0).get("orderId").getAsString());

        // A shipped one is marked received, then its service detail link opens its item's application.
        detail = detail("5002", "Nut House");
        assertTrue(AppHost.texts(detail).toString(), AppHost.click(detail, "After-sale service"));
        // The dialog's confirm label comes from resources; confirming marks the order received,
        // which the status 4 check at the end shows.
        AppHost.click(detail, AppHost.app().getString(R.string.ac_activity_my_order_product_dialog_ok));
        Activity service = AppHost.followNext();
        assertTrue(service instanceof AfterSaleActivity);
        AppHost.run(1000);
        items = service.findViewById(R.id.after_sale_item);
        assertEquals(1, items.getAdapter().getCount());
        // Each spinner entry is the bill number, a space, then the product title.
        assertEquals("B5002 Roasted almonds 500 g", items.getAdapter().getItem(0));
        assertEquals(4, order("1", "5002").get("orderStatus").getAsInt());
    }

    @Test
    public void theRiderMapShowsHowFarTheRiderIsFromTheShop() throws Exception {
        // A different member, the one who holds the rider orders 5301 and 5302.
        AppHost.signIn("13700000003");
        Activity detail = detail("5301", "Green Orchard");
        MapView mapView = detail.findViewById(R.id.map);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        // A tap on the map, as the map SDK hands it to the listeners it keeps (AMap's delegate, its listener manager).
        Field delegate = AMap.class.getDeclaredField("mapDelegate");
        delegate.setAccessible(true);
        Object sdk = delegate.get(mapView.getMap());
        Field managerField = sdk.getClass().getDeclaredField("v");
        managerField.setAccessible(true);
        Object manager = managerField.get(sdk);
        List<?> listeners = (List<?>) manager.getClass().getMethod("a", int.class).invoke(manager, AMap.OnMapClickListener.class.hashCode());
        ((AMap.OnMapClickListener) listeners.get(0)).onMapClick(new LatLng(31.23, 121.47));
        Activity map = AppHost.followNext();
        assertTrue(map instanceof BigMapActivity);
        // The rider is 0.005° of latitude south of the shop: 556 m.
        assertTrue(AppHost.texts(map).toString(), AppHost.texts(map).contains("556 m to the shop"));
    }

    @Test
    public void anOrderOfTwoLinesListsBoth() throws Exception {
        AppHost.signIn("13800000000");
        // Two lines to the member's address, as the checkout posts them.
        assertEquals(200, AppHost.send("POST", "mems/1/mallOrders", "{\"mallId\": \"101\", \"receiverAddressId\": 301, \"zoneCode\": 310101, \"items\": [{\"productId\": 208,"
                + " \"title\": \"Longjing green tea\", \"count\": 1, \"customAttrKey\": \"w2\"}, {\"productId\": 201, \"title\": \"Navel oranges 2 kg\", \"count\": 1}]}"));
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        // The new order is the last one in the collection.
        Activity detail = detail(orders.get(orders.size() - 1).get("id").getAsString(), "Green Orchard");
        // Its head leaves less than the lines' height of the screen below it: the list still lays out every line.
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Longjing green tea") && texts.contains("Navel oranges 2 kg"));
        androidx.recyclerview.widget.RecyclerView lines = detail.findViewById(R.id.order_detail_products);
        assertEquals(2, lines.getChildCount());
        // The second row must start at or below the bottom of the first and have height, so both
        // rows are laid out one under the other.
        assertTrue(lines.getChildAt(1).getTop() >= lines.getChildAt(0).getBottom() && lines.getChildAt(1).getHeight() > 0);
        // A pick-up order has no receiver (no zone): its rows take no room.
        detail = detail("5004", "Green Orchard");
        // isShown is false for either row when it or a parent is not visible.
        assertFalse(detail.findViewById(R.id.order_receive_user).isShown() || detail.findViewById(R.id.order_receive_address).isShown());
    }

    @Test
    public void aPaymentAwaitingConfirmationOffersNoActions() throws Exception {
        AppHost.signIn("13800000000");
        // Paid on this device (the pay screen marks it so) before the platform shows it paid.
        OrderUtils.notifyOrderPaid("5001");
        try {
            Activity detail = detail("5001", "Green Orchard");
            assertTrue(AppHost.texts(detail).contains("Confirming your payment"));
            // While payment is being confirmed, neither action button shows.
            assertFalse(detail.findViewById(R.id.order_detail_btn1).isShown() || detail.findViewById(R.id.order_detail_btn3).isShown());
        } finally {
            // The finally removes 5001 from the private static set again, because static state
            // outlives the test and would make 5001 look paid in later tests.
            Field paid = OrderUtils.class.getDeclaredField("paidOrders");
            paid.setAccessible(true);
            ((java.util.Set<?>) paid.get(null)).remove("5001");
        }
    }

    @Test
    public void afterAReviewOnTheDetailTheThirdButtonIsOutlinedNotFilledWithItsTextColour() throws Exception {
        AppHost.signIn("13800000000");
        Activity detail = detail("5003", "Green Orchard");
        AppHost.click(detail, "Review");
        Activity review = AppHost.followNext();
        ((android.widget.RatingBar) review.findViewById(R.id.comment_product_rating)).setRating(4);
        ((EditText) review.findViewById(R.id.comment_product_content)).setText("Crisp and sweet");
        AppHost.click(review, "Submit");
        // handBack returns the review screen's result to the detail, which reloads; the run lets
        // that reload answer.
        AppHost.handBack(detail, review);
        AppHost.run(1000);
        android.widget.Button third = detail.findViewById(R.id.order_detail_btn3);
        assertTrue(third.isShown() && third.getText().length() > 0);
        // The outline: a theme-colour stroke around no fill, so the theme-coloured text reads.
        assertEquals(null, ((android.graphics.drawable.GradientDrawable) third.getBackground()).getColor());
    }

    @Test
    public void aRiderDeliveryShowsItsProgress() {
        AppHost.signIn("13700000003");
        Activity detail = detail("5301", "Green Orchard");
        // Express 3: the shop's own rider delivers it.
        assertTrue(AppHost.texts(detail).contains("Delivery: Delivered by the shop"));
        // The progress row shows its label and takes the tap; the order has no remarks, so their row is hidden.
        assertTrue(detail.findViewById(R.id.order_express_detail_layout).getHeight() > 0);
        assertFalse(AppHost.texts(detail).contains("Remarks: None"));
        assertTrue(AppHost.click(detail, "Delivery progress"));
        Activity trace = AppHost.followNext();
        assertTrue(trace instanceof OrderTraceActivity);
        assertTrue(shows(trace, "Rider Li Wei is on the way to the shop"));
        List<String> texts = AppHost.texts(trace);
        assertTrue(texts.contains("Awaiting shipment"));
        // Newest first.
        assertTrue(texts.indexOf("Rider Li Wei is on the way to the shop") < texts.indexOf("Awaiting shipment"));
    }

    @Test
    public void aSplitOrderListsItsParcelsAndTracksEach() {
        AppHost.signIn("13700000003");
        Activity detail = detail("5302", "Nut House");
        // A courier order shows its receiver's rows; the rider's map takes no room.
        assertTrue(detail.findViewById(R.id.order_receive_user).isShown() && !detail.findViewById(R.id.map).isShown());
        // A split order opens its parcel list, one row per tracking number.
        assertTrue(AppHost.click(detail, "Delivery details"));
        Activity parcels = AppHost.followNext();
        assertTrue(parcels instanceof CheckDeliverActivity);
        assertTrue(shows(parcels, "SF1002"));
        List<String> texts = AppHost.texts(parcels);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Track parcel", "SF1001", "SF1002")));
        // Tapping a tracking number opens the tracking of that parcel alone.
        AppHost.click(parcels, "SF1002");
        Activity express = AppHost.followNext();
        assertTrue(express instanceof ExpressActivity);
        assertTrue(AppHost.texts(express).toString(), shows(express, "Out for delivery in Huangpu"));
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void aRemarkOnAProductIsSavedAndShown() {
        // A build whose integers.xml switches product remarks on.
        StoreTest.FlavourResources.integers.put(R.integer.bbc_order_is_remark_available, 1);
        // With remarks switched on, the detail shows a "Remarks" row that opens the list of the
        // order's products.
        AppHost.signIn("13800000000");
        Activity detail = detail("5003", "Green Orchard");
        AppHost.click(detail, "Remarks");
        Activity remarks = AppHost.followNext();
        assertTrue(remarks instanceof OrderRemarkActivity);
        AppHost.click(remarks, "Red apples 1 kg");
        Activity input = AppHost.followNext();
        assertTrue(input instanceof OrderRemarkInputActivity);
        EditText field = input.findViewById(R.id.item_order_remark_txt);
        // The remark is capped at 100 characters.
        field.setText(new String(new char[120]).replace('\0', 'a'));
        // 120 characters were typed and 100 kept: the field's input filter cut the other 20.
        assertEquals(100, field.length());
        // The counter shows the current length against the cap.
        assertTrue(AppHost.texts(input).contains("100/100"));
        field.setText("Pick the reddest ones");
        AppHost.click(input, "Save");
        AppHost.handBack(remarks, input);
        // Saving writes the remark to the first item of the order on the backend at once.
        assertEquals("Pick the reddest ones", order("1", "5003").getAsJsonArray("items").get(0).getAsJsonObject().get("remark").getAsString());
        assertTrue(AppHost.texts(remarks).toString(), AppHost.texts(remarks).contains("Pick the reddest ones"));
        // The remark list is finished and its result handed back so the detail reloads and shows
        // the new remark.
        remarks.finish();
        AppHost.handBack(detail, remarks);
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("Pick the reddest ones"));
    }

    /** A product as the product page hands it to checkout ("buy now"), with the address it shows. */
    private static Activity buyNow(int count) {
        ProductData oranges = new Gson().fromJson("{\"id\":\"201\",\"mallId\":\"101\",\"mallTitle\":\"Green Orchard\",\"title\":\"Navel oranges 2 kg\",\"price\":2990,\"count\":"
                + count + ",\"valid\":true,\"checked\":true,\"isNeedPost\":true,\"freightId\":\"\"}", ProductData.class);
        Activity confirm = AppHost.start(new Intent(AppHost.app(), OrderConfirmActivity.class).putExtra("intent_key_product_data", oranges)
                .putExtra("passed_address_id", "301"));
        // The 1500 ms run lets the confirm screen load its address, freight and vouchers before
        // any check.
        AppHost.run(1500);
        return confirm;
    }

    /** Submits the order and returns it as the backend stored it. */
    private static JsonObject submit(Activity confirm) {
        // The order count before submitting; the loop waits up to 25 runs of 200 ms for one more,
        // then expects exactly one.
        int before = AppHost.backend().collection("mems/1/mallOrders").size();
        assertTrue(AppHost.click(confirm, "Submit order"));
        for (int i = 0; i < 25 && AppHost.backend().collection("mems/1/mallOrders").size() == before; i++) {
            AppHost.run(200);
        }
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        assertEquals(before + 1, orders.size());
        // A new order is appended to the end, so index before is the one just submitted.
        return orders.get(before);
    }

    @Test
    public void aCompanyInvoiceNeedsItsTaxNumberAndGoesWithTheOrder() {
        AppHost.signIn("13800000000");
        Activity confirm = buyNow(1);
        // The invoice row reads "No invoice" until an invoice is set, and tapping it opens the
        // invoice screen.
        AppHost.click(confirm, "No invoice");
        Activity invoice = AppHost.followNext();
        assertTrue(invoice instanceof ReceiptActivity);
        AppHost.click(invoice, "Plain invoice");
        AppHost.click(invoice, "Company");
        ((EditText) invoice.findViewById(R.id.receipt_edit_company)).setText("Tianma Trading Co.");
        AppHost.click(invoice, "OK");
        // A company invoice with no taxpayer number is refused with a toast, and the screen stays
        // open.
        assertEquals("Please enter the taxpayer number", ShadowToast.getTextOfLatestToast());
        assertFalse(invoice.isFinishing());
        ((EditText) invoice.findViewById(R.id.receipt_edit_number)).setText("91310000MA1K000001");
        AppHost.click(invoice, "Office supplies");
        AppHost.click(invoice, "OK");

        // Back on the confirm screen, the heading shows, and submitting sends all three invoice
        // fields with invoice 1.
        AppHost.handBack(confirm, invoice);
        assertTrue(AppHost.texts(confirm).contains("Tianma Trading Co."));
        JsonObject order = submit(confirm);
        assertEquals(1, order.get("invoice").getAsInt());
        assertEquals("Tianma Trading Co.", order.get("receiptHeading").getAsString());
        assertEquals("91310000MA1K000001", order.get("receiptNumber").getAsString());
        assertEquals("Office supplies", order.get("receiptContent").getAsString());
    }

    @Test
    public void aClaimedVoucherIsPickedForAnOrderThatReachesItsThreshold() throws Exception {
        AppHost.signIn("13800000000");
        Activity center = AppHost.start(new Intent(AppHost.app(), VoucherCenterActivity.class));
        assertTrue(shows(center, "Claim"));
        assertTrue(AppHost.click(center, "Claim"));
        AppHost.run(1000);
        // He also holds a Noodle Bar voucher: it is for that shop only, not for this order.
        okhttp3.Request claim = new okhttp3.Request.Builder().url(AppHost.backend().baseUrl() + "mallVoucher/getVoucher")
                .header("X-ML-Session-Token", com.ixdelin.mobile.module.common.utils.UserManager.getInstance().getSessionToken(AppHost.app()))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"voucherId\": \"v3\"}")).build();
        assertTrue(new okhttp3.OkHttpClient().newCall(claim).execute().isSuccessful());

        // ¥29.90 does not reach the voucher's ¥99.00.
        Activity small = buyNow(1);
        assertTrue(AppHost.click(small, "No voucher available"));
        Activity none = AppHost.followNext();
        assertTrue(none instanceof OrderVoucherListActivity);
        assertTrue(shows(none, "No voucher available"));
        // With no voucher available, the list hides its confirm button.
        assertEquals(View.GONE, none.findViewById(R.id.confirm_btn).getVisibility());

        // Four bags make 4 × 2990 = 11960 cents, above the 9900 threshold, so one voucher applies.
        Activity confirm = buyNow(4);
        assertTrue(shows(confirm, "1 vouchers available"));
        assertTrue(AppHost.click(confirm, "1 vouchers available"));
        Activity vouchers = AppHost.followNext();
        assertTrue(shows(vouchers, "New member ¥10 off ¥10.00 off orders over ¥99.00"));
        AppHost.click(vouchers, "New member ¥10 off ¥10.00 off orders over ¥99.00");
        AppHost.click(vouchers, "OK");
        AppHost.handBack(confirm, vouchers);
        assertTrue(AppHost.texts(confirm).toString(), shows(confirm, "Voucher -¥10.00"));
        JsonObject order = submit(confirm);
        assertEquals("v1", order.get("voucherId").getAsString());
        // 11960 minus the 1000 off gives a payPrice of 10960 cents.
        assertEquals(4 * 2990 - 1000, order.get("payPrice").getAsLong());
        // Its detail names the voucher beside what it took off, and shows no row for what was not used.
        List<String> texts = AppHost.texts(detail(order.get("id").getAsString(), "- ¥10.00"));
        assertTrue(texts.toString(), texts.contains("Voucher"));
        // indexOf equal to lastIndexOf means "Copy" appears at most once; with no "- ¥0.00" and no
        // "Call", rows for unused amounts and missing data stay hidden.
        assertFalse(texts.toString(), texts.contains("- ¥0.00") || texts.indexOf("Copy") != texts.lastIndexOf("Copy") || texts.contains("Call"));
    }
}
