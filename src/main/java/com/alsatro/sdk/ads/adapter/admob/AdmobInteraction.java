/*
 * Serves interstitial ads to Google Mobile Ads mediation through the library. load passes the
 * "parameter" server value, parsed by InternalAdConfig under "admob", to BlueXSdk along with an
 * AdmobInteractionLoadListener that holds this object and the load callback. After rendering,
 * AdmobInteractionLoadedTask fills ad and callback, which showAd then reads. Failures use -3 for a
 * missing parameter, -5 for a load exception and -4 for any show failure.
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
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class AdmobInteraction extends AdmobBase implements MediationInterstitialAd {
    /**
     * Null until AdmobInteractionLoadedTask stores the rendered ad, and showAd treats null as not
     * ready.
     */
    public BXTemplateAd ad;
    /**
     * Show callback returned by the load callback's onSuccess; it is null before that, so each use
     * checks it first.
     */
    public MediationInterstitialAdCallback callback;
    public final String logPrefix = "Admob插屏->";

    @Override
    public void showAd(@NonNull Context context) {
        try {
            // Uses the context passed in here. It shows only when that context is an Activity and
            // the ad is loaded and ready.
            if (!(context instanceof Activity) || this.ad == null || !this.ad.isReady()) {
                SdkLogger.error("Admob插屏->播放传入的Context非Activity,展示失败");
                if (this.callback != null) {
                    this.callback.onAdFailedToShow(createAdError(-4, "context not instanceof Activity,ad show failed"));
                }
                return;
            }
            this.ad.showInteractionAd((Activity) context);
        } catch (Throwable t) {
            ErrorReporter.report("Admob插屏->显示异常: ", t);
            if (this.callback != null) {
                this.callback.onAdFailedToShow(createAdError(-4, "ad show exception : " + t));
            }
        }
    }

    public void load(@NonNull MediationInterstitialAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        try {
            Context context = adConfiguration.getContext();
            BaseBundle serverParams = adConfiguration.getServerParameters();
            SdkLogger.debug("Admob插屏->发起请求,serverParams= " + serverParams);
            // Without a "parameter" key no request is made and the load fails at once with -3.
            if (serverParams.containsKey("parameter")) {
                BlueXSdk.getInstance().loadInteractionAd(context, InternalAdConfig.parse((String) serverParams.get("parameter"), "admob"), new AdmobInteractionLoadListener(this, callback));
                return;
            }
            SdkLogger.error("Admob插屏->广告位为空,不发起广告请求");
            callback.onFailure(createAdError(-3, "Params is null"));
        } catch (Throwable t) {
            SdkLogger.error("Admob插屏->请求广告异常 : " + t);
            callback.onFailure(createAdError(-5, "request Interaction Ad Exception : " + t));
        }
    }
}
