/*
 * Acts as the mediation banner adapter. load reads the server parameters, parses the string under
 * parameter into an ad config for the admob channel, and starts a banner load. That load gets a
 * listener holding this adapter and the mediation callback. getView returns the template view of
 * whatever ad the ad field holds.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.os.BaseBundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * Banner adapter, with one instance per load request. The mediation layer places the SDK's
 * template view itself.
 */
public class AdmobBanner extends AdmobBase implements MediationBannerAd {
    /**
     * Public and set outside this class; the event listener reads callback through its load
     * listener's banner reference.
     */
    public BXTemplateAd ad;
    public MediationBannerAdCallback callback;
    public final String logPrefix = "Admob Banner->";

    @NonNull
    @Override
    public View getView() {
        return this.ad.getTemplateView();
    }

    public void load(@NonNull MediationBannerAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        try {
            BaseBundle serverParams = adConfiguration.getServerParameters();
            SdkLogger.debug("Admob Banner->发起请求,serverParams= " + serverParams);
            // Same "parameter" rule as the interstitial: without it no request is made and the
            // load fails with -3.
            if (serverParams.containsKey("parameter")) {
                // Returns right after starting the load; the outcome reaches the mediation
                // callback later through AdmobBannerLoadListener, not through this method.
                BlueXSdk.getInstance().loadBannerAd(adConfiguration.getContext(), InternalAdConfig.parse((String) serverParams.get("parameter"), "admob"), new AdmobBannerLoadListener(this, callback));
                return;
            }
            SdkLogger.error("Admob Banner->广告位为空,不发起广告请求");
            callback.onFailure(createAdError(-3, "Params is null"));
        } catch (Throwable t) {
            SdkLogger.error("Admob Banner->请求广告异常 : " + t);
            callback.onFailure(createAdError(-5, "request Banner Ad Exception : " + t));
        }
    }
}
