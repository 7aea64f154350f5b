package com.ixdelin.mobile.module.common.models;

/**
 * The platform's error answer: {"errorCode": n, "errorMessage": "..."}.
 */
public class ErrorBody {
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
