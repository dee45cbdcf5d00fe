/*
 * Receives the splash ad's load result and its show, click and close events; a BxError is passed
 * with this listener to SplashListenerBridge.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.callbacks.SplashListenerBridge;
import com.alsatro.sdk.common.error.BxError;

public interface BXSplashAdListener {
    void onLoadSuccess(BXTemplateAd ad);

    void onError(int code, String message);

    void onAdShow();

    void onAdClick();

    /** type 1: skipped, 2: count-down over. */
    void onAdClose(int type);

    default void onError(BxError error) {
        SplashListenerBridge.dispatchError(this, error);
    }
}
