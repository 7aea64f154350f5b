package com.ixdelin.mobile.module.cashier;

/**
 * An action on the order at a position of a list: type 0 delete, 1 pay, 2 cancel.
 */
public interface OnOrderActionListener {
    void onOrderAction(int position, int type);
}
