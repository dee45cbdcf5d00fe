/*
 * Reports an exception caught inside the SDK: logs the message with the exception and its stack.
 */
package com.alsatro.sdk.logging;

import android.util.Log;

import com.alsatro.sdk.support.SdkLogger;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message, Throwable t) {
        Log.e(SdkLogger.TAG, message + t, t);
    }
}
