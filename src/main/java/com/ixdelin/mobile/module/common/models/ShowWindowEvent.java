/*
 * Has no fields or state; only its type carries meaning.
 */
package com.ixdelin.mobile.module.common.models;

public class ShowWindowEvent {

    public ShowWindowEvent() {
    }
}
