/*
 * Entry point that Google Mobile Ads mediation calls for this network. initialize passes the first
 * mediation configuration's server parameters, converted by ViewVisibility.fromBundle, to
 * DMSdkManager.initSdk and then reports success. Any throwable there is reported as an
 * initialization failure with its text. Both version queries return the same numbers, derived from
 * the library's version string. Each load method creates a new banner, interstitial or rewarded
 * object for every request, so requests share no state here.
 */
package com.alsatro.sdk.ads.adapter.admob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.runtime.SdkInstanceProvider;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;

public class AdmobNetworkAdapter extends Adapter {
    public final String logPrefix = "Admob->";

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        try {
            Log.i("BX_SDK_ADS", "Admob->触发初始化接口");
            Bundle serverParameters = null;
            // Only the first configuration is read; with an empty list or a null first entry,
            // fromBundle gets null.
            if (list.size() > 0) {
                MediationConfiguration config = list.get(0);
                if (config != null) {
                    serverParameters = config.getServerParameters();
                }
            }
            DMSdkManager.getInstance().initSdk(context, ViewVisibility.fromBundle(serverParameters));
            initializationCompleteCallback.onInitializationSucceeded();
        } catch (Throwable t) {
            Log.e("BX_SDK_ADS", "Admob->初始化异常 : " + t);
            initializationCompleteCallback.onInitializationFailed("init exception : " + t);
        }
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return buildVersionInfo();
    }

    public static VersionInfo buildVersionInfo() {
        String[] splits = SdkInstanceProvider.getInstance().getSdkVersion().split("\\.");
        if (splits.length >= 3) {
            return new VersionInfo(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]), Integer.parseInt(splits[2]));
        }
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return buildVersionInfo();
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // One new AdmobBanner per request holds that request's state and callback.
        new AdmobBanner().load(mediationBannerAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        new AdmobInteraction().load(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        new AdmobRewardVideo().load(adConfiguration, mediationAdLoadCallback);
    }
}
