/*
 * Reports a status change for a user id as an int code.
 */
package com.ixdelin.mobile.module.support.listeners;

public interface StatusListener {
    void onStatusChanged(String userId, int status);
}
