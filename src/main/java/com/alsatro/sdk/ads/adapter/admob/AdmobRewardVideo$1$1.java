package com.alsatro.sdk.ads.adapter.admob;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.logging.ErrorReporter;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

/**
 * Main-thread completion for a rendered rewarded video.
 */
class AdmobRewardVideo$1$1 implements Runnable {
    public final BXTemplateAd val$ad;
    public final AdmobRewardVideo$1 this$1;

    public AdmobRewardVideo$1$1(AdmobRewardVideo$1 admobRewardVideo$1, BXTemplateAd bXTemplateAd) {
        this.this$1 = admobRewardVideo$1;
        this.val$ad = bXTemplateAd;
    }

    @Override
    public void run() {
        try {
            // The ad is stored before onSuccess, so showAd can find it once the mediation layer
            // holds this adapter.
            this.this$1.video.ad = this.val$ad;
            this.val$ad.setRewardAdListener(new AdmobRewardVideo$1$1$1(this));
            SdkLogger.info("Admob激励视频->回调请求成功");
            this.this$1.video.callback = (MediationRewardedAdCallback) this.this$1.val$callback.onSuccess(this.this$1.video);
        } catch (Throwable t) {
            ErrorReporter.report("Admob激励视频->渲染完成后处理异常: ", t);
            this.this$1.onLoadFailed(-2, ExceptionMessageFormatter.format("请求成功后处理异常: ", t));
        }
    }
}
