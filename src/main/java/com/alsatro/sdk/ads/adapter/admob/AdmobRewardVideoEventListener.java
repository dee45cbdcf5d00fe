/*
 * Maps rewarded template-ad events onto the MediationRewardedAdCallback stored on the
 * AdmobRewardVideo adapter, which it reaches through loadedTask.loadListener.video. Every handler
 * reads the callback again when its event arrives and skips the report while it is null. So events
 * that come before onSuccess returns, or after onSuccess gave null, are dropped. Unlike the
 * interstitial listener, video start and end are forwarded here.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.os.Bundle;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

/**
 * Rewarded video events, reported to the callback the mediation layer returned from onSuccess.
 */
class AdmobRewardVideoEventListener implements BXTemplateAd.RewardAdListener {
    public final AdmobRewardVideoLoadedTask loadedTask;

    public AdmobRewardVideoEventListener(AdmobRewardVideoLoadedTask loadedTask) {
        this.loadedTask = loadedTask;
    }

    @Override
    public void onAdShow() {
        MediationRewardedAdCallback callback = this.loadedTask.loadListener.video.callback;
        if (callback != null) {
            // Opened comes before the impression report, so a single SDK show produces both.
            callback.onAdOpened();
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdClick() {
        MediationRewardedAdCallback callback = this.loadedTask.loadListener.video.callback;
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    @Override
    public void onAdVideoStart() {
        MediationRewardedAdCallback callback = this.loadedTask.loadListener.video.callback;
        if (callback != null) {
            callback.onVideoStart();
        }
    }

    @Override
    public void onAdVideoEnd() {
        MediationRewardedAdCallback callback = this.loadedTask.loadListener.video.callback;
        if (callback != null) {
            callback.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        MediationRewardedAdCallback callback = this.loadedTask.loadListener.video.callback;
        if (callback != null) {
            // A playback error is reported as a show failure with code -1 in the BlueX domain,
            // through the adapter's createAdError.
            callback.onAdFailedToShow(this.loadedTask.loadListener.video.createAdError(-1, "ad play failed"));
        }
    }

    @Override
    public void onAdClose() {
        MediationRewardedAdCallback callback = this.loadedTask.loadListener.video.callback;
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    // The reward reaches the mediation layer only when the SDK verified it.
    @Override
    public void onRewardArrived(boolean verify, Bundle bundle) {
        // The Bundle is not read, so onUserEarnedReward is called without any reward details from
        // the SDK.
        MediationRewardedAdCallback callback = this.loadedTask.loadListener.video.callback;
        if (verify && callback != null) {
            callback.onUserEarnedReward();
        }
    }
}
