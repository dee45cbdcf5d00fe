/*
 * Logs a caught exception after the context text the caller has started.
 */
package com.alsatro.sdk.util;

import android.util.Log;

import com.alsatro.sdk.support.SdkLogger;

public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Throwable t, StringBuilder message) {
        Log.e(SdkLogger.TAG, message.append(t).toString(), t);
    }
}
