// Stand-in for the MaxLeap SDK (not served): its error type, an error code and a message.
package com.maxleap.exception;

public class MLException extends Exception {

    private int code;

    public MLException(String message) {
        super(message);
    }

    public MLException(int code, String message) {
        super(message);
        this.code = code;
    }

    public MLException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public int getCode() {
        return code;
    }
}
