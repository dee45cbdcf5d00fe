/*
 * Receives the result of a native feed load; a BxError failure goes with this listener to
 * FeedFailureNotifier.
 */
package com.alsatro.sdk.ads.interfaces.nativead;

import com.alsatro.sdk.callbacks.FeedFailureNotifier;
import com.alsatro.sdk.common.error.BxError;

public interface BXNativeAdListener {
    void onSuccess(BXNativeAd ad);

    void onFailed(int code, String message);

    default void onFailed(BxError error) {
        FeedFailureNotifier.notifyFailed(this, error);
    }
}
