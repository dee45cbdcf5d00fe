/*
 * Receives the result of a banner load; a BxError failure is passed with this listener to
 * BannerErrorDispatcher instead of being handled here.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.callbacks.BannerErrorDispatcher;
import com.alsatro.sdk.common.error.BxError;

public interface BXBannerAdListener {
    void onSuccess(BXTemplateAd ad);

    void onFailed(int code, String message);

    default void onFailed(BxError error) {
        BannerErrorDispatcher.dispatch(this, error);
    }
}
