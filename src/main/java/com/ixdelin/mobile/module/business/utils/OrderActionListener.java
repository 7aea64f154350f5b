package com.ixdelin.mobile.module.business.utils;

/**
 * Receives the action a user picked on an order row: position is the row, operation the action
 * code the adapter assigns to the button (0 delete, 1 pay, 2 cancel, 3 review, 4 buy again,
 * 5 confirm receipt, ...).
 */
public interface OrderActionListener {
    void handleAction(int position, int operation);
}
