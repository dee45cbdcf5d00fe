package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

/**
 * Banner events, reported to the callback the mediation layer returned from onSuccess.
 */
class AdmobBanner$1$1$1 implements BXTemplateAd.AdListener {
    public final AdmobBanner$1$1 this$2;

    public AdmobBanner$1$1$1(AdmobBanner$1$1 admobBanner$1$1) {
        this.this$2 = admobBanner$1$1;
    }

    @Override
    public void onAdShow() {
        MediationBannerAdCallback callback = this.this$2.this$1.banner.callback;
        if (callback != null) {
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdClick() {
        MediationBannerAdCallback callback = this.this$2.this$1.banner.callback;
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        MediationBannerAdCallback callback = this.this$2.this$1.banner.callback;
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
