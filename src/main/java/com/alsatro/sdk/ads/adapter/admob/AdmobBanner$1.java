package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import com.alsatro.sdk.callbacks.BannerErrorDispatcher;

/**
 * Bridges a banner load result to the mediation load callback that was passed in with the banner.
 */
class AdmobBanner$1 implements BXBannerAdListener {
    public final AdmobBanner banner;
    public final MediationAdLoadCallback callback;

    public AdmobBanner$1(AdmobBanner admobBanner, MediationAdLoadCallback mediationAdLoadCallback) {
        this.banner = admobBanner;
        this.callback = mediationAdLoadCallback;
    }

    @Override
    public void onSuccess(BXTemplateAd bXTemplateAd) {
        // A null ad is dropped here, so neither success nor failure reaches the callback for it.
        if (bXTemplateAd != null) {
            // Success handling is posted to the main-thread handler rather than run on the calling
            // thread.
            PlatformSdk.MainHandlerHolder.get().post(new AdmobBanner$1$1(this, bXTemplateAd));
        }
    }

    @Override
    public void onFailed(int i, String str) {
        this.callback.onFailure(this.banner.createAdError(i, str));
    }

    @Override
    public void onFailed(BxError er) {
        BannerErrorDispatcher.dispatch(this, er);
    }
}
