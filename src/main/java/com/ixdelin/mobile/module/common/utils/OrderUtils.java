package com.ixdelin.mobile.module.common.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Orders paid on this device whose paid state the server may not show yet (the payment channel
 * confirms it to the server on its own): the order screens show them as waiting for confirmation.
 */
public class OrderUtils {

    private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    public static void notifyOrderPaid(String orderId) {
        if (orderId != null) {
            paidOrders.add(orderId);
        }
    }

    /** An order of the cart (several shops' orders paid at once). */
    public static void notifyCartOrderPaid(String orderId) {
        notifyOrderPaid(orderId);
    }

    public static boolean isWaitingConfirm(String orderId) {
        return paidOrders.contains(orderId);
    }
}
