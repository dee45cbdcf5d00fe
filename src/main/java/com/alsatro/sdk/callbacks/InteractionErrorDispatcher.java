/*
 * Turns a BxError into the interstitial listener's (code, message) callbacks. The BxError overloads
 * of the listener come here by default, so these must not call those overloads back.
 */
package com.alsatro.sdk.callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.common.error.BxError;

public final class InteractionErrorDispatcher {
    private InteractionErrorDispatcher() {
    }

    public static void dispatchLoadFailed(BXInteractionAdListener listener, BxError error) {
        if (listener != null) {
            listener.onLoadFailed(error == null ? -1 : error.getErrorCode(),
                error == null ? "unknown error" : error.getErrorMessage());
        }
    }

    public static void dispatchRenderFailed(BXInteractionAdListener listener, BxError error) {
        if (listener != null) {
            listener.onRenderFailed(error == null ? -1 : error.getErrorCode(),
                error == null ? "unknown error" : error.getErrorMessage());
        }
    }
}
