package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.logging.ErrorReporter;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

/**
 * Main-thread completion for a loaded banner.
 */
class AdmobBanner$1$1 implements Runnable {
    public final BXTemplateAd val$ad;
    public final AdmobBanner$1 this$1;

    public AdmobBanner$1$1(AdmobBanner$1 admobBanner$1, BXTemplateAd bXTemplateAd) {
        this.this$1 = admobBanner$1;
        this.val$ad = bXTemplateAd;
    }

    @Override
    public void run() {
        try {
            // The ad and its listener are in place before onSuccess, so getView and the banner
            // events work as soon as the mediation layer holds this adapter.
            this.this$1.banner.ad = this.val$ad;
            this.val$ad.setTemplateAdListener(new AdmobBanner$1$1$1(this));
            SdkLogger.info("Admob Banner->回调请求成功");
            this.val$ad.biddingSuccess(this.val$ad.getBidPrice());
            this.this$1.banner.callback = (MediationBannerAdCallback) this.this$1.callback.onSuccess(this.this$1.banner);
        } catch (Throwable t) {
            ErrorReporter.report("Admob Banner->请求成功后处理异常: ", t);
            this.this$1.onFailed(-2, ExceptionMessageFormatter.format("请求成功后处理异常: ", t));
        }
    }
}
