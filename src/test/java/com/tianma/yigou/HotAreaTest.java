package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recommended products (hot area) under a finished order's detail ("order_over"): product 203. */
@RunWith(RobolectricTestRunner.class)
public class HotAreaTest {

    private static final String ROW = "Roasted almonds 500 g  ¥35.00";

    /** Signs the seeded member in through the sign-in screen. */
    @Before
    public void setUp() {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        AppHost.signIn("13800000000");
    }

    /** Taps the recommended row and checks that product 203's detail is asked for. */
    private static void opensTheProduct(Activity screen) {
        assertTrue(AppHost.texts(screen).toString(), AppHost.click(screen, ROW));
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("203", next.getStringExtra("id"));
    }

    @Test
    public void finishedOrderDetailShowsTheRecommendedProducts() {
        Activity detail = AppHost.start(new Intent(AppHost.app(), OrderDetailActivity.class).putExtra("id", "5003"));
        AppHost.run(2000);
        opensTheProduct(detail);
    }
}
