// Stand-in for the MaxLeap IM SDK (not served): the error an IM call reports.
package com.maxleap.im;

public class ParrotException extends Exception {

    public ParrotException(String message) {
        super(message);
    }
}
