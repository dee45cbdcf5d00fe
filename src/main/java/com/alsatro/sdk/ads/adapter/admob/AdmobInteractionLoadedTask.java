/*
 * Finishes a successful interstitial load on the handler it was posted to. run first attaches an
 * AdmobInteractionEventListener, then stores the ad on the interaction and reports biddingSuccess
 * with the ad's own bid price. Last, it keeps the show callback returned by onSuccess, which
 * showAd needs.
 */
package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.logging.ErrorReporter;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;

class AdmobInteractionLoadedTask implements Runnable {
    public final BXTemplateAd ad;
    public final AdmobInteractionLoadListener loadListener;

    public AdmobInteractionLoadedTask(AdmobInteractionLoadListener loadListener, BXTemplateAd ad) {
        this.loadListener = loadListener;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            this.ad.setInteractionAdListener(new AdmobInteractionEventListener(this));
            SdkLogger.info("Admob插屏->回调请求成功");
            this.loadListener.interaction.ad = this.ad;
            this.ad.biddingSuccess(this.ad.getBidPrice());
            // The load callback field is a raw type, so onSuccess returns Object and must be cast.
            this.loadListener.interaction.callback = (MediationInterstitialAdCallback) this.loadListener.callback.onSuccess(this.loadListener.interaction);
        } catch (Throwable t) {
            // Any failure in these steps is sent back through onLoadFailed as -2, which ends in
            // onFailure.
            ErrorReporter.report("Admob插屏->渲染完成后处理异常: ", t);
            this.loadListener.onLoadFailed(-2, ExceptionMessageFormatter.format("请求成功后处理异常: ", t));
        }
    }
}
