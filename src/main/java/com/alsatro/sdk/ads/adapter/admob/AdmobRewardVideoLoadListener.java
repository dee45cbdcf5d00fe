/*
 * Turns the library's rewarded-video load and render outcome into calls on the Google load
 * callback. Only render success leads forward, by posting an AdmobRewardVideoLoadedTask on the
 * PlatformSdk handler with this listener and the ad. Failures with code and message go to
 * onFailure through video.createAdError. BxError failures go to RewardErrorDispatcher, which
 * receives this listener.
 */
package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import com.alsatro.sdk.callbacks.RewardErrorDispatcher;

class AdmobRewardVideoLoadListener implements BXRewardAdListener {
    public final MediationAdLoadCallback callback;
    public final AdmobRewardVideo video;

    public AdmobRewardVideoLoadListener(AdmobRewardVideo video, MediationAdLoadCallback callback) {
        this.video = video;
        this.callback = callback;
    }

    /**
     * Empty on purpose, since the ad counts as loaded only after rendering succeeds.
     */
    @Override
    public void onLoadSuccess(BXTemplateAd ad) {
    }

    @Override
    public void onRenderSuccess(BXTemplateAd ad) {
        // A null rendered ad is ignored, so the load callback hears nothing for it.
        if (ad != null) {
            PlatformSdk.MainHandlerHolder.get().post(new AdmobRewardVideoLoadedTask(this, ad));
        }
    }

    @Override
    public void onLoadFailed(int code, String msg) {
        this.callback.onFailure(this.video.createAdError(code, msg));
    }

    @Override
    public void onRenderFail(int code, String msg) {
        this.callback.onFailure(this.video.createAdError(code, msg));
    }

    @Override
    public void onLoadFailed(BxError er) {
        RewardErrorDispatcher.dispatchLoadFailed(this, er);
    }

    @Override
    public void onRenderFail(BxError er) {
        RewardErrorDispatcher.dispatchRenderFailed(this, er);
    }
}
