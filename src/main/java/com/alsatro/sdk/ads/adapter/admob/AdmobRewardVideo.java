/*
 * Serves rewarded video ads to Google Mobile Ads mediation through the library. load sends the
 * "parameter" server value, parsed by InternalAdConfig under "admob", to BlueXSdk together with an
 * AdmobRewardVideoLoadListener holding this object and the load callback. ad and callback stay
 * null until something outside this class fills them. showAd needs both an Activity and a ready
 * ad, and it reports biddingSuccess just before showing.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;

import androidx.annotation.NonNull;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ErrorReporter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

public class AdmobRewardVideo extends AdmobBase implements MediationRewardedAd {
    public BXTemplateAd ad;
    /**
     * Null until set after loading, so every failure path checks it before calling.
     */
    public MediationRewardedAdCallback callback;
    public final String logPrefix = "Admob激励视频->";

    @Override
    public void showAd(@NonNull Context context) {
        try {
            if ((context instanceof Activity) && this.ad != null && this.ad.isReady()) {
                // The bid reported as won is the ad's own price, read at show time.
                this.ad.biddingSuccess(this.ad.getBidPrice());
                this.ad.showRewardVideoAd((Activity) context);
                return;
            }
            // Reached for a non-Activity context, a null ad or an ad that is not ready, and all
            // three use the same -4 message.
            SdkLogger.error("Admob激励视频->播放失败");
            if (this.callback != null) {
                this.callback.onAdFailedToShow(createAdError(-4, "context not instanceof Activity,ad show failed"));
            }
        } catch (Throwable t) {
            // Exceptions from bidding or showing are reported and passed on as -4 when a show
            // callback is set.
            ErrorReporter.report("Admob激励视频->显示异常: ", t);
            if (this.callback != null) {
                this.callback.onAdFailedToShow(createAdError(-4, "ad show exception : " + t));
            }
        }
    }

    public void load(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        try {
            BaseBundle serverParams = mediationRewardedAdConfiguration.getServerParameters();
            SdkLogger.debug("Admob激励视频->发起请求,serverParams= " + serverParams);
            // Without a "parameter" key no request is made and the load fails with -3.
            if (serverParams.containsKey("parameter")) {
                BlueXSdk.getInstance().loadRewardVideoAd(mediationRewardedAdConfiguration.getContext(), InternalAdConfig.parse((String) serverParams.get("parameter"), "admob"), new AdmobRewardVideoLoadListener(this, mediationAdLoadCallback));
            } else {
                SdkLogger.error("Admob激励视频->广告位为空,不发起广告请求");
                mediationAdLoadCallback.onFailure(createAdError(-3, "Params is null"));
            }
        } catch (Throwable t) {
            // Throwables such as a ClassCastException on a non-String "parameter" become onFailure
            // with -5.
            SdkLogger.error("Admob激励视频->请求异常: " + t);
            mediationAdLoadCallback.onFailure(createAdError(-5, "load Rewarded Ad Exception: " + t));
        }
    }
}
