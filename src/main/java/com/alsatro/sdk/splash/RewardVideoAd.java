/*
 * Loads a rewarded ad: the full-screen ad of InteractionAd requested as "rewarded", reporting to
 * the rewarded listener, and shown on its own screen.
 */
package com.alsatro.sdk.splash;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.proto.AdData;

/**
 * Inherits the whole load path from InteractionAd and overrides only the log tag and the format
 * that the inherited load asks for.
 */
public class RewardVideoAd extends InteractionAd {
    public RewardVideoAd(Context context, BXAdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    public String getLogTag() {
        return "激励视频->";
    }

    @Override
    protected AdData.AdFormat getFormat() {
        // getFormat is the hook through which the inherited load requests a rewarded ad instead of
        // its own format.
        return AdData.AdFormat.REWARDED;
    }

    /**
     * Wraps the rewarded listener in the interaction listener that the parent's load expects,
     * forwarding each of the four callbacks one to one and passing templateAd through unchanged.
     * The listener must be non-null, because every callback uses it without a check.
     */
    public void loadAd(BXRewardAdListener listener, boolean templateAd) {
        loadAd(new BXInteractionAdListener() {
            @Override
            public void onLoadSuccess(BXTemplateAd ad) {
                listener.onLoadSuccess(ad);
            }

            @Override
            public void onLoadFailed(int code, String message) {
                listener.onLoadFailed(code, message);
            }

            @Override
            public void onRenderSuccess(BXTemplateAd ad) {
                listener.onRenderSuccess(ad);
            }

            @Override
            public void onRenderFailed(int code, String message) {
                // The names differ here: the interaction listener's onRenderFailed goes to the
                // rewarded listener's onRenderFail.
                listener.onRenderFail(code, message);
            }
        }, templateAd);
    }
}
