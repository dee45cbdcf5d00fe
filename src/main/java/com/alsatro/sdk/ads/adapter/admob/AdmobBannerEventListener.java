/*
 * Reports the template ad's show, click and close to the mediation banner callback as impression,
 * click and closed. Each event looks the callback up again through loadedTask, its load listener
 * and the banner. An event that fires while that callback is still null is dropped, not reported.
 */
package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

/**
 * Banner events, reported to the callback the mediation layer returned from onSuccess.
 */
class AdmobBannerEventListener implements BXTemplateAd.AdListener {
    public final AdmobBannerLoadedTask loadedTask;

    public AdmobBannerEventListener(AdmobBannerLoadedTask loadedTask) {
        this.loadedTask = loadedTask;
    }

    @Override
    public void onAdShow() {
        MediationBannerAdCallback callback = this.loadedTask.loadListener.banner.callback;
        if (callback != null) {
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdClick() {
        MediationBannerAdCallback callback = this.loadedTask.loadListener.banner.callback;
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        MediationBannerAdCallback callback = this.loadedTask.loadListener.banner.callback;
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
