/*
 * The SDK's internal error: a code, a message and an optional cause. toBxError gives the public
 * form that listeners receive.
 */
package com.alsatro.sdk.common.error;

public class AdError {
    private final int errorCode;
    private final String errorMessage;
    private Throwable cause;

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static AdError create(int code, String message) {
        return new AdError(code, message);
    }

    public static AdError create(BxErrorCode code, String message) {
        return new AdError(code.getCode(), message != null ? message : code.getMessage());
    }

    public AdError withCause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * The message with the cause appended, for logs.
     */
    public String getFullMessage() {
        return cause == null ? errorMessage : errorMessage + " (" + cause + ")";
    }

    public BxError toBxError() {
        return new BxError(errorCode, errorMessage);
    }

    @Override
    public String toString() {
        return "AdError{" + errorCode + ", " + getFullMessage() + "}";
    }
}
