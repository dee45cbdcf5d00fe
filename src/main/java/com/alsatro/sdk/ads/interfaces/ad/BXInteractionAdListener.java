/*
 * Receives interstitial load and render results as separate success and failure calls.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.callbacks.InteractionErrorDispatcher;
import com.alsatro.sdk.common.error.BxError;

public interface BXInteractionAdListener {
    void onLoadSuccess(BXTemplateAd ad);

    void onLoadFailed(int code, String message);

    void onRenderSuccess(BXTemplateAd ad);

    void onRenderFailed(int code, String message);

    /**
     * The BxError overloads pass this listener and the error to InteractionErrorDispatcher, with
     * load and render failures sent separately.
     */
    default void onLoadFailed(BxError error) {
        InteractionErrorDispatcher.dispatchLoadFailed(this, error);
    }

    default void onRenderFailed(BxError error) {
        InteractionErrorDispatcher.dispatchRenderFailed(this, error);
    }
}
