/*
 * Robolectric tests of the invoice choice on the order confirmation screen. buyNow() opens
 * checkout for one product with a fixed address, and submit() taps Submit order and waits until
 * the backend holds exactly one more order, which it returns. Each test fills the invoice form,
 * hands its result back to the confirmation, submits, and then opens a second checkout to check
 * that the same invoice is preselected and stored again. assertVat() holds the field values every
 * VAT order must carry.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ReceiptActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The invoices of the order confirm screen: the form, the order it goes with, the next order's start. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        // Only the stored user is cleared here, so each test signs in itself before checkout.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /** Checkout of one product ("buy now"), as the product page opens it. */
    private static Activity buyNow() {
        // The product is built from JSON the way the product page passes it; its price of 2990 is
        // ¥29.90 in cents.
        ProductData oranges = new Gson().fromJson("{\"id\":\"201\",\"mallId\":\"101\",\"mallTitle\":\"Green Orchard\",\"title\":\"Navel oranges 2 kg\","
                + "\"price\":2990,\"count\":1,\"valid\":true,\"checked\":true,\"isNeedPost\":true,\"freightId\":\"\"}", ProductData.class);
        // Passing address 301 lets the confirmation load without the member picking an address.
        Activity confirm = AppHost.start(new Intent(AppHost.app(), OrderConfirmActivity.class).putExtra("intent_key_product_data", oranges)
                .putExtra("passed_address_id", "301"));
        AppHost.run(1500);
        return confirm;
    }

    /** Submits the order and returns it as the backend stored it. */
    private static JsonObject submit(Activity confirm) {
        int before = AppHost.backend().collection("mems/1/mallOrders").size();
        assertTrue(AppHost.click(confirm, "Submit order"));
        // Polls in 200 ms steps for at most 25 rounds (5 s) and stops as soon as the order count
        // grows.
        for (int i = 0; i < 25 && AppHost.backend().collection("mems/1/mallOrders").size() == before; i++) {
            AppHost.run(200);
        }
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        assertEquals(before + 1, orders.size());
        // The new order sits at index before, the first slot after the orders that existed when
        // submit started.
        return orders.get(before);
    }

    private static void assertVat(JsonObject order) {
        // The VAT choice is stored as invoice 2, and every company field of the form travels with
        // the order.
        assertEquals(2, order.get("invoice").getAsInt());
        assertEquals("Tianma Trading Co.", order.get("receiptHeading").getAsString());
        assertEquals("91310000MA1K000001", order.get("receiptNumber").getAsString());
        assertEquals("1 Bund Road, Shanghai", order.get("invoiceCompanyRegisteAddress").getAsString());
        assertEquals("021-55550000", order.get("invoiceCompanyRegistePhone").getAsString());
        assertEquals("Bank of Shanghai", order.get("invoiceCompanyBank").getAsString());
        assertEquals("6222000011112222", order.get("invoiceCompanyBankNum").getAsString());
        assertEquals("Office supplies", order.get("receiptContent").getAsString());
    }

    @Test
    public void aVatInvoiceGoesWithTheOrderAndIsChosenForTheNextOne() {
        AppHost.signIn("13800000000");
        Activity confirm = buyNow();
        AppHost.click(confirm, "No invoice");
        Activity form = AppHost.followNext();
        assertTrue(form instanceof ReceiptActivity);
        AppHost.click(form, "VAT invoice");
        // Five fields are filled and the bank account number is left empty on purpose, so the
        // first OK is refused.
        int[] fields = {R.id.receipt_edit_company_name, R.id.receipt_edit_add_identification_code, R.id.receipt_edit_add_registered_address,
                R.id.receipt_edit_add_registered_phone, R.id.receipt_edit_add_bank_account};
        String[] values = {"Tianma Trading Co.", "91310000MA1K000001", "1 Bund Road, Shanghai", "021-55550000", "Bank of Shanghai"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        AppHost.click(form, "OK");
        assertEquals("Please enter the bank account number", ShadowToast.getTextOfLatestToast());
        // Refused, the form stays open instead of finishing.
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.receipt_edit_add_bank_login)).setText("6222000011112222");
        AppHost.click(form, "Office supplies");
        AppHost.click(form, "OK");
        // The form's result is handed to the confirmation screen, which then shows the chosen
        // invoice type.
        AppHost.handBack(confirm, form);
        assertTrue(AppHost.texts(confirm).contains("VAT invoice"));
        assertVat(submit(confirm));

        // The next checkout starts with the invoice the member used last.
        Activity next = buyNow();
        assertTrue(AppHost.texts(next).toString(), AppHost.texts(next).contains("VAT invoice"));
        // The second order is submitted without touching the form, so its VAT fields come from the
        // remembered choice.
        assertVat(submit(next));
    }

    @Test
    public void aPlainInvoiceIsChosenAgainForTheNextOrder() {
        AppHost.signIn("13800000000");
        Activity confirm = buyNow();
        AppHost.click(confirm, "No invoice");
        Activity form = AppHost.followNext();
        AppHost.click(form, "Plain invoice");
        // Choosing Company is what asks for a company name and tax number; the fields below are
        // filled after it.
        AppHost.click(form, "Company");
        ((EditText) form.findViewById(R.id.receipt_edit_company)).setText("Tianma Trading Co.");
        ((EditText) form.findViewById(R.id.receipt_edit_number)).setText("91310000MA1K000001");
        AppHost.click(form, "Office supplies");
        AppHost.click(form, "OK");
        AppHost.handBack(confirm, form);
        JsonObject first = submit(confirm);

        Activity next = buyNow();
        // The remembered heading is already shown on the new checkout.
        assertTrue(AppHost.texts(next).toString(), AppHost.texts(next).contains("Tianma Trading Co."));
        JsonObject again = submit(next);
        for (String field : new String[]{"invoice", "receiptType", "receiptHeading", "receiptNumber", "receiptContent"}) {
            // The field name is the failure message, so a mismatch says which invoice field was
            // not carried over.
            assertEquals(field, first.get(field), again.get(field));
        }
        assertEquals("Tianma Trading Co.", again.get("receiptHeading").getAsString());
    }
}
