package com.cocos.game;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

/** A network for the game's tests: fills placement "fill", shows at once, rewards 1 coin. */
public class TestNetworkAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter {
    public TestNetworkAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    private static boolean fills(MaxAdapterResponseParameters parameters) {
        return "fill".equals(parameters.getThirdPartyAdPlacementId());
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener listener) {
        listener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, "");
    }

    @Override
    public String getAdapterVersion() {
        return "1";
    }

    @Override
    public String getSdkVersion() {
        return "1";
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat format, Activity activity, MaxAdViewAdapterListener listener) {
        if (fills(parameters)) {
            listener.onAdViewAdLoaded(new View(activity));
            listener.onAdViewAdDisplayed();
        } else {
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        if (fills(parameters)) {
            listener.onInterstitialAdLoaded();
        } else {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        listener.onInterstitialAdDisplayed();
        listener.onInterstitialAdHidden();
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        if (fills(parameters)) {
            listener.onRewardedAdLoaded();
        } else {
            listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
        }
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        listener.onRewardedAdDisplayed();
        listener.onUserRewarded(new MaxReward() {
            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String getLabel() {
                return "coin";
            }
        });
        listener.onRewardedAdHidden();
    }
}
