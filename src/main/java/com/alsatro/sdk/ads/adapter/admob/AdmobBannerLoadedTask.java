package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.logging.ErrorReporter;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;

/**
 * Main-thread completion for a loaded banner.
 */
class AdmobBannerLoadedTask implements Runnable {
    public final BXTemplateAd ad;
    public final AdmobBannerLoadListener loadListener;

    public AdmobBannerLoadedTask(AdmobBannerLoadListener loadListener, BXTemplateAd ad) {
        this.loadListener = loadListener;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            // The ad and its listener are in place before onSuccess, so getView and the banner
            // events work as soon as the mediation layer holds this adapter.
            this.loadListener.banner.ad = this.ad;
            this.ad.setTemplateAdListener(new AdmobBannerEventListener(this));
            SdkLogger.info("Admob Banner->回调请求成功");
            this.ad.biddingSuccess(this.ad.getBidPrice());
            this.loadListener.banner.callback = (MediationBannerAdCallback) this.loadListener.callback.onSuccess(this.loadListener.banner);
        } catch (Throwable t) {
            ErrorReporter.report("Admob Banner->请求成功后处理异常: ", t);
            this.loadListener.onFailed(-2, ExceptionMessageFormatter.format("请求成功后处理异常: ", t));
        }
    }
}
