package com.alsatro.sdk.ads.adapter.admob;

import android.os.Bundle;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

/**
 * Rewarded video events, reported to the callback the mediation layer returned from onSuccess.
 */
class AdmobRewardVideo$1$1$1 implements BXTemplateAd.RewardAdListener {
    public final AdmobRewardVideo$1$1 this$2;

    public AdmobRewardVideo$1$1$1(AdmobRewardVideo$1$1 admobRewardVideo$1$1) {
        this.this$2 = admobRewardVideo$1$1;
    }

    @Override
    public void onAdShow() {
        MediationRewardedAdCallback callback = this.this$2.this$1.video.callback;
        if (callback != null) {
            callback.onAdOpened();
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdClick() {
        MediationRewardedAdCallback callback = this.this$2.this$1.video.callback;
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    @Override
    public void onAdVideoStart() {
        MediationRewardedAdCallback callback = this.this$2.this$1.video.callback;
        if (callback != null) {
            callback.onVideoStart();
        }
    }

    @Override
    public void onAdVideoEnd() {
        MediationRewardedAdCallback callback = this.this$2.this$1.video.callback;
        if (callback != null) {
            callback.onVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        MediationRewardedAdCallback callback = this.this$2.this$1.video.callback;
        if (callback != null) {
            callback.onAdFailedToShow(this.this$2.this$1.video.createAdError(-1, "ad play failed"));
        }
    }

    @Override
    public void onAdClose() {
        MediationRewardedAdCallback callback = this.this$2.this$1.video.callback;
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    // The reward reaches the mediation layer only when the SDK verified it.
    @Override
    public void onRewardArrived(boolean verify, Bundle bundle) {
        MediationRewardedAdCallback callback = this.this$2.this$1.video.callback;
        if (verify && callback != null) {
            callback.onUserEarnedReward();
        }
    }
}
