/*
 * Loads an AppLovin MAX app-open ad and shows it when the whole app process comes to the
 * foreground, which it detects through ProcessLifecycleOwner. Revenue goes to the supplied Ad
 * listener. After the ad is hidden or fails to display, another one is loaded for the next
 * foreground event; hiding also sends "Ad.AppOpen.Hidden" to script.
 */
package com.cocos.game.applovin;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.cocos.game.Ad;
import com.cocos.game.AppActivity;
import com.cocos.game.ScriptBridge;
import com.cocos.lib.JsbBridgeWrapper;

public class AppOpenAd implements MaxAdListener, LifecycleObserver {
    private ScriptBridge scriptBridge = ScriptBridge.getInstance();
    private JsbBridgeWrapper adaptee = JsbBridgeWrapper.getInstance();

    private MaxAppOpenAd appOpenAd;

    public AppOpenAd(AppActivity activity, Ad ad, String id) {
        // Observing the process lifecycle means onStart fires when the app as a whole returns to
        // the foreground, not once for each Activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appOpenAd = new MaxAppOpenAd(id, activity);
        appOpenAd.setListener(this);
        appOpenAd.setRevenueListener(ad);
        appOpenAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        scriptBridge.dispatchOnThread("Ad.AppOpen.Hidden", "{\"data\":{}}");
        // A shown ad is used up, so a new one is loaded right after it closes.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // A new ad is loaded after a display failure so the next foreground event has one ready.
        appOpenAd.loadAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // If no ad has loaded yet, this foreground event is skipped; nothing waits for the load to
        // finish.
        if (appOpenAd.isReady()) appOpenAd.showAd();
    }
}
