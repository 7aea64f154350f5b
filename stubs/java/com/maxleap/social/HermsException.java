// Stand-in for the MaxLeap social SDK "Hermes" (not served): the error a Hermes call reports.
package com.maxleap.social;

public class HermsException extends Exception {

    public HermsException(String message) {
        super(message);
    }

    private int code;

    public HermsException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
