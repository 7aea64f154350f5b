/*
 * MLException that the payment channels use for payment failures, with an optional numeric error
 * code.
 */
package com.ixdelin.mobile.module.common.pay;

import com.maxleap.exception.MLException;

public class PayException extends MLException {
    public PayException(String message) {
        super(message);
    }

    public PayException(int code, String message) {
        super(code, message);
    }
}
