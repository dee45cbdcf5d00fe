/*
 * Runs on the main handler after a rewarded video renders. It stores the ad on the adapter,
 * attaches the event listener, then hands the adapter to the mediation load callback and keeps the
 * returned rewarded callback for later events. Any throwable is reported and turned into a load
 * failure with code -2.
 */
package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.logging.ErrorReporter;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

/**
 * Main-thread completion for a rendered rewarded video.
 */
class AdmobRewardVideoLoadedTask implements Runnable {
    public final BXTemplateAd ad;
    public final AdmobRewardVideoLoadListener loadListener;

    public AdmobRewardVideoLoadedTask(AdmobRewardVideoLoadListener loadListener, BXTemplateAd ad) {
        this.loadListener = loadListener;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            // The ad is stored before onSuccess, so showAd can find it once the mediation layer
            // holds this adapter.
            this.loadListener.video.ad = this.ad;
            // The listener holds this task, not the callback, so it looks the callback up at event
            // time, after the next line has set it.
            this.ad.setRewardAdListener(new AdmobRewardVideoEventListener(this));
            SdkLogger.info("Admob激励视频->回调请求成功");
            // The cast expects a MediationRewardedAdCallback; any other non-null result throws
            // ClassCastException, which the catch turns into a -2 load failure.
            this.loadListener.video.callback = (MediationRewardedAdCallback) this.loadListener.callback.onSuccess(this.loadListener.video);
        } catch (Throwable t) {
            ErrorReporter.report("Admob激励视频->渲染完成后处理异常: ", t);
            this.loadListener.onLoadFailed(-2, ExceptionMessageFormatter.format("请求成功后处理异常: ", t));
        }
    }
}
