/*
 * Turns a BxError into the listener's (code, message) callback. The BxError overload of the
 * listener comes here by default, so this must not call that overload back.
 */
package com.alsatro.sdk.callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.common.error.BxError;

public final class BannerErrorDispatcher {
    private BannerErrorDispatcher() {
    }

    public static void dispatch(BXBannerAdListener listener, BxError error) {
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onFailed(-1, "unknown error");
        } else {
            listener.onFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }
}
