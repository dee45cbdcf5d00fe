package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.logging.ErrorReporter;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;

/**
 * Main-thread completion for a rendered interstitial.
 */
class AdmobInteraction$1$1 implements Runnable {
    public final BXTemplateAd val$ad;
    public final AdmobInteraction$1 this$1;

    public AdmobInteraction$1$1(AdmobInteraction$1 admobInteraction$1, BXTemplateAd bXTemplateAd) {
        this.this$1 = admobInteraction$1;
        this.val$ad = bXTemplateAd;
    }

    @Override
    public void run() {
        try {
            // The listener and ad are in place before onSuccess, so the show callback it returns
            // is usable as soon as it is stored.
            this.val$ad.setInteractionAdListener(new AdmobInteraction$1$1$1(this));
            SdkLogger.info("Admob插屏->回调请求成功");
            this.this$1.this$0.ad = this.val$ad;
            // The interstitial reports the bid win here, at load. The rewarded adapter reports it
            // at show.
            this.val$ad.biddingSuccess(this.val$ad.getBidPrice());
            this.this$1.this$0.callback = (MediationInterstitialAdCallback) this.this$1.val$callback.onSuccess(this.this$1.this$0);
        } catch (Throwable t) {
            ErrorReporter.report("Admob插屏->渲染完成后处理异常: ", t);
            this.this$1.onLoadFailed(-2, ExceptionMessageFormatter.format("请求成功后处理异常: ", t));
        }
    }
}
