// Stand-in for the MaxLeap SDK (not served): the error a cancelled operation reports.
package com.maxleap.exception;

public class MLCancelException extends MLException {

    public MLCancelException() {
        super(-2, "cancelled");
    }
}
