/*
 * Turns a BxError into the rewarded listener's (code, message) callbacks. The BxError overloads
 * of the listener come here by default, so these must not call those overloads back.
 */
package com.alsatro.sdk.callbacks;

import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.common.error.BxError;

public final class RewardErrorDispatcher {
    private RewardErrorDispatcher() {
    }

    public static void dispatchLoadFailed(BXRewardAdListener listener, BxError error) {
        if (listener != null) {
            listener.onLoadFailed(error == null ? -1 : error.getErrorCode(),
                error == null ? "unknown error" : error.getErrorMessage());
        }
    }

    public static void dispatchRenderFailed(BXRewardAdListener listener, BxError error) {
        if (listener != null) {
            listener.onRenderFail(error == null ? -1 : error.getErrorCode(),
                error == null ? "unknown error" : error.getErrorMessage());
        }
    }
}
