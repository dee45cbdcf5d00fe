// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdLoadFailed(MaxAdapterError error);
    void onInterstitialAdDisplayed();
    void onInterstitialAdDisplayFailed(MaxAdapterError error);
    void onInterstitialAdClicked();
    void onInterstitialAdHidden();
}
