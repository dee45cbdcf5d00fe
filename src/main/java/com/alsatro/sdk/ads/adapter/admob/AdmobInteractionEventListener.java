/*
 * Turns interstitial template-ad events into calls on the mediation show callback stored on the
 * AdmobInteraction adapter, which it reaches through loadedTask.loadListener.interaction. Each
 * handler reads that callback when the event arrives and does nothing while it is null. This
 * covers events that come before onSuccess has stored it, or after onSuccess returned null.
 */
package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;

/**
 * Interstitial events, reported to the show callback the mediation layer returned from onSuccess.
 */
class AdmobInteractionEventListener implements BXTemplateAd.InteractionAdListener {
    public final AdmobInteractionLoadedTask loadedTask;

    public AdmobInteractionEventListener(AdmobInteractionLoadedTask loadedTask) {
        this.loadedTask = loadedTask;
    }

    @Override
    public void onAdShow() {
        MediationInterstitialAdCallback callback = this.loadedTask.loadListener.interaction.callback;
        if (callback != null) {
            // Opened is reported before the impression, so one SDK show produces both reports.
            callback.onAdOpened();
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdClick() {
        MediationInterstitialAdCallback callback = this.loadedTask.loadListener.interaction.callback;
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
        MediationInterstitialAdCallback callback = this.loadedTask.loadListener.interaction.callback;
        if (callback != null) {
            // A playback error becomes a failed-to-show report with code -1 in the BlueX domain,
            // built by the adapter's createAdError.
            callback.onAdFailedToShow(this.loadedTask.loadListener.interaction.createAdError(-1, "ad play failed"));
        }
    }

    @Override
    public void onAdClose() {
        MediationInterstitialAdCallback callback = this.loadedTask.loadListener.interaction.callback;
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
