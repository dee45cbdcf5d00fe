/*
 * Turns a BxError into the listener's (code, message) callback. The BxError overload of the
 * listener comes here by default, so this must not call that overload back.
 */
package com.alsatro.sdk.callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.common.error.BxError;

public final class SplashListenerBridge {
    private SplashListenerBridge() {
    }

    public static void dispatchError(BXSplashAdListener listener, BxError error) {
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onError(-1, "unknown error");
        } else {
            listener.onError(error.getErrorCode(), error.getErrorMessage());
        }
    }
}
