/*
 * Bridges the library's banner load result to the Google mediation load callback kept with its
 * AdmobBanner. A non-null ad goes to an AdmobBannerLoadedTask posted on the handler from
 * PlatformSdk.MainHandlerHolder, and a null ad is dropped without any callback. Code-and-message
 * failures become onFailure through banner.createAdError, while BxError failures go to
 * BannerErrorDispatcher along with this listener.
 */
package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import com.alsatro.sdk.callbacks.BannerErrorDispatcher;

class AdmobBannerLoadListener implements BXBannerAdListener {
    public final AdmobBanner banner;
    public final MediationAdLoadCallback callback;

    public AdmobBannerLoadListener(AdmobBanner banner, MediationAdLoadCallback callback) {
        this.banner = banner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(BXTemplateAd ad) {
        if (ad != null) {
            PlatformSdk.MainHandlerHolder.get().post(new AdmobBannerLoadedTask(this, ad));
        }
    }

    @Override
    public void onFailed(int code, String message) {
        this.callback.onFailure(this.banner.createAdError(code, message));
    }

    @Override
    public void onFailed(BxError er) {
        BannerErrorDispatcher.dispatch(this, er);
    }
}
