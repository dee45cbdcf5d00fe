// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
package com.applovin.mediation.adapter.listeners;

import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View adView);
    void onAdViewAdLoadFailed(MaxAdapterError error);
    void onAdViewAdDisplayed();
    void onAdViewAdClicked();
    void onAdViewAdHidden();
}
