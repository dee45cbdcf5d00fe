/*
 * The SDK's entry for hosts and mediation adapters: loads each ad format. Banner, interstitial,
 * rewarded and native feed go through one AdLoadManager (cache, stats, loaders); splash loads
 * through its own view.
 */
package com.alsatro.sdk.ads;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.load.AdLoadManager;
import com.alsatro.sdk.runtime.SdkInstanceProvider;
import com.alsatro.sdk.splash.SplashAdView;

public final class BlueXSdk {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final BlueXSdk INSTANCE = new BlueXSdk();

    /**
     * Volatile so the double-checked creation in manager makes a fully built AdLoadManager visible
     * to other threads.
     */
    private volatile AdLoadManager loadManager;

    private BlueXSdk() {
    }

    public static BlueXSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Static and independent of the instance; it returns the runtime's shared instance provider
     * for configuration.
     */
    public static SdkInstanceProvider config() {
        return SdkInstanceProvider.getInstance();
    }

    /**
     * The manager is created on the first load call, not in the constructor. The second null check
     * inside the lock stops two threads that both saw null from creating two managers.
     */
    private AdLoadManager manager() {
        if (loadManager == null) {
            synchronized (this) {
                if (loadManager == null) {
                    loadManager = new AdLoadManager();
                }
            }
        }
        return loadManager;
    }

    /**
     * Banner, interaction, reward video and native loads all go through the same lazily created
     * manager.
     */
    public void loadBannerAd(Context context, BXAdConfig config, BXBannerAdListener listener) {
        manager().loadBanner(context, config, listener);
    }

    public void loadInteractionAd(Context context, BXAdConfig config,
                                  BXInteractionAdListener listener) {
        manager().loadInteraction(context, config, listener);
    }

    public void loadRewardVideoAd(Context context, BXAdConfig config, BXRewardAdListener listener) {
        manager().loadRewardVideo(context, config, listener);
    }

    public void loadFeedNativeAd(Context context, BXAdConfig config, BXNativeAdListener listener) {
        manager().loadNative(context, config, listener);
    }

    /**
     * Splash bypasses the manager: each call builds a new SplashAdView from the given context and
     * config, and nothing about it is kept here.
     */
    public void loadSplashAd(Context context, BXAdConfig config, BXSplashAdListener listener) {
        new SplashAdView(context, config).loadAd(listener);
    }
}
