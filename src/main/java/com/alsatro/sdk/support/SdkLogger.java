/*
 * The SDK's log: every line under one tag, so a host can filter it.
 */
package com.alsatro.sdk.support;

import android.util.Log;

public final class SdkLogger {
    public static final String TAG = "BX_SDK_ADS";

    private SdkLogger() {
    }

    /**
     * Appends each extra part straight after the message with no separator. For example,
     * debug("size ", 3, "x", 4) logs "size 3x4".
     */
    public static void debug(String message, Object... parts) {
        Log.d(TAG, join(message, parts));
    }

    public static void info(String message) {
        // String.valueOf makes a null message appear as the text "null" rather than passing null
        // to Log.
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    private static String join(String message, Object... parts) {
        StringBuilder sb = new StringBuilder(String.valueOf(message));
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
