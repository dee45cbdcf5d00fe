/*
 * Logs the pages an ad's landing or web view is redirected to.
 */
package com.alsatro.sdk.debug;

import com.alsatro.sdk.support.SdkLogger;

public final class RedirectLogger {
    private RedirectLogger() {
    }

    public static void log(String message, String url) {
        SdkLogger.debug(message, url);
    }
}
