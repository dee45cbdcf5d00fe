package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;

/**
 * Interstitial events, reported to the show callback the mediation layer returned from onSuccess.
 */
class AdmobInteraction$1$1$1 implements BXTemplateAd.InteractionAdListener {
    public final AdmobInteraction$1$1 this$2;

    public AdmobInteraction$1$1$1(AdmobInteraction$1$1 admobInteraction$1$1) {
        this.this$2 = admobInteraction$1$1;
    }

    @Override
    public void onAdShow() {
        MediationInterstitialAdCallback callback = this.this$2.this$1.this$0.callback;
        if (callback != null) {
            callback.onAdOpened();
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdClick() {
        MediationInterstitialAdCallback callback = this.this$2.this$1.this$0.callback;
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    // Video start and end have no matching interstitial callback and are ignored.
    @Override
    public void onAdVideoStart() {
    }

    @Override
    public void onAdVideoEnd() {
    }

    @Override
    public void onVideoError() {
        MediationInterstitialAdCallback callback = this.this$2.this$1.this$0.callback;
        if (callback != null) {
            callback.onAdFailedToShow(this.this$2.this$1.this$0.createAdError(-1, "ad play failed"));
        }
    }

    @Override
    public void onAdClose() {
        MediationInterstitialAdCallback callback = this.this$2.this$1.this$0.callback;
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
