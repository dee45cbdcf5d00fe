/*
 * The error a host receives: a code and a message.
 */
package com.alsatro.sdk.common.error;

/**
 * Fixed at construction with no setters. AdError.toBxError builds one from an AdError's code and
 * message, leaving out its cause.
 */
public class BxError {
    private final int errorCode;
    private final String errorMessage;

    public BxError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "BxError{" + errorCode + ", " + errorMessage + "}";
    }
}
