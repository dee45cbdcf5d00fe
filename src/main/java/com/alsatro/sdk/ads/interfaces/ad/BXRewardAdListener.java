/*
 * Receives rewarded-ad load and render results; the render failure method is named onRenderFail.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import com.alsatro.sdk.callbacks.RewardErrorDispatcher;
import com.alsatro.sdk.common.error.BxError;

public interface BXRewardAdListener {
    void onLoadSuccess(BXTemplateAd ad);

    void onLoadFailed(int code, String message);

    void onRenderSuccess(BXTemplateAd ad);

    void onRenderFail(int code, String message);

    /**
     * Both BxError overloads pass this listener to RewardErrorDispatcher, with load and render
     * failures kept apart.
     */
    default void onLoadFailed(BxError error) {
        RewardErrorDispatcher.dispatchLoadFailed(this, error);
    }

    default void onRenderFail(BxError error) {
        RewardErrorDispatcher.dispatchRenderFailed(this, error);
    }
}
