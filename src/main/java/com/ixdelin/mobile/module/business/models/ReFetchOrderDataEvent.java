/*
 * An empty marker object; only its type carries meaning to a receiver.
 */
package com.ixdelin.mobile.module.business.models;

public class ReFetchOrderDataEvent {

    public ReFetchOrderDataEvent() {
        super();
    }
}
