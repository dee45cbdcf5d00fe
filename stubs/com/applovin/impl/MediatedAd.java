// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
// MAX invents no ads: each ad unit is filled through the mediation adapter that MAX's server config names for
// it. Here that config is the setting applovin.unit.<adUnitId> = <adapter class>,<third-party placement id>,<cpm>;
// the adapter is created by class name with the AppLovinSdk, initialized once per class, then loads and shows.
// A unit with no adapter (or one that can't serve the format) fails its load with no fill. Revenue is cpm/1000.
package com.applovin.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * load() reads the unit's setting, swaps in the named adapter and asks it for an ad of this unit's
 * format, passing itself as the adapter's listener. Those adapter callbacks set ready and forward
 * to the publisher's listener. show() then spends one load, clearing ready before it asks the
 * adapter to show. The listener must be set before load(), because even a no-fill answer is posted
 * to it.
 */
public class MediatedAd implements MaxAd, MaxAdViewAdapterListener, MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
    private static final Set<String> initialized = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Activity activity;
    private final ViewGroup bannerContainer;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdapter adapter;
    private String placementId;
    private double cpm;
    private boolean ready;

    public MediatedAd(String adUnitId, MaxAdFormat format, Activity activity, ViewGroup bannerContainer) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = activity;
        this.bannerContainer = bannerContainer;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        ready = false;
        String unit = System.getProperty("applovin.unit." + adUnitId, "");
        String[] parts = unit.split(",");
        MaxAdapter created = null;
        if (!parts[0].trim().isEmpty()) {
            try {
                created = (MaxAdapter) Class.forName(parts[0].trim())
                        .getConstructor(AppLovinSdk.class).newInstance(AppLovinSdk.getInstance(activity));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("applovin.unit." + adUnitId + ": " + e, e);
            }
        }
        if (!serves(created)) {
            main.post(() -> listener.onAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL));
            return;
        }
        if (adapter != null && adapter != created) {
            adapter.onDestroy();
        }
        adapter = created;
        placementId = parts.length > 1 ? parts[1].trim() : null;
        cpm = parts.length > 2 ? Double.parseDouble(parts[2].trim()) : 0;
        if (initialized.add(adapter.getClass().getName())) {
            adapter.initialize(new MaxAdapterInitializationParameters() {}, activity, (status, message) -> { });
        }
        MaxAdapterResponseParameters parameters = () -> placementId;
        // App-open units fall through to the interstitial adapter calls here and in show(),
        // whereas MAX has a separate app-open adapter interface.
        if (format == MaxAdFormat.BANNER) {
            ((MaxAdViewAdapter) adapter).loadAdViewAd(parameters, format, activity, this);
        } else if (format == MaxAdFormat.REWARDED) {
            ((MaxRewardedAdapter) adapter).loadRewardedAd(parameters, activity, this);
        } else {
            ((MaxInterstitialAdapter) adapter).loadInterstitialAd(parameters, activity, this);
        }
    }

    private boolean serves(MaxAdapter candidate) {
        if (format == MaxAdFormat.BANNER) {
            return candidate instanceof MaxAdViewAdapter;
        }
        if (format == MaxAdFormat.REWARDED) {
            return candidate instanceof MaxRewardedAdapter;
        }
        return candidate instanceof MaxInterstitialAdapter;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        MaxAdapterResponseParameters parameters = () -> placementId;
        if (format == MaxAdFormat.REWARDED) {
            ((MaxRewardedAdapter) adapter).showRewardedAd(parameters, activity, this);
        } else {
            ((MaxInterstitialAdapter) adapter).showInterstitialAd(parameters, activity, this);
        }
    }

    public void destroy() {
        ready = false;
        if (adapter != null) {
            adapter.onDestroy();
            adapter = null;
        }
    }

    private void loaded() {
        ready = true;
        listener.onAdLoaded(this);
    }

    private void displayed() {
        listener.onAdDisplayed(this);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(this);
        }
    }

    // MaxAd
    @Override
    public String getNetworkName() {
        // MAX reports the network's display name; this stub instead strips "Adapter" from the
        // adapter's class name, so a class FooAdapter gives "Foo".
        return adapter == null ? null : adapter.getClass().getSimpleName().replace("Adapter", "");
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public String getCreativeId() {
        // MAX gives the network's creative id here; this stub returns the third-party placement id
        // from the setting instead.
        return placementId;
    }

    @Override
    public double getRevenue() {
        return cpm / 1000;
    }

    // The adapter's calls, mapped to the publisher's listener.
    @Override
    public void onAdViewAdLoaded(View adView) {
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        loaded();
    }

    @Override
    public void onAdViewAdLoadFailed(MaxAdapterError error) {
        listener.onAdLoadFailed(adUnitId, error);
    }

    @Override
    public void onAdViewAdDisplayed() {
        displayed();
    }

    @Override
    public void onAdViewAdClicked() {
        listener.onAdClicked(this);
    }

    @Override
    public void onAdViewAdHidden() {
        listener.onAdHidden(this);
    }

    @Override
    public void onInterstitialAdLoaded() {
        loaded();
    }

    @Override
    public void onInterstitialAdLoadFailed(MaxAdapterError error) {
        listener.onAdLoadFailed(adUnitId, error);
    }

    @Override
    public void onInterstitialAdDisplayed() {
        displayed();
    }

    @Override
    public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
        listener.onAdDisplayFailed(this, error);
    }

    @Override
    public void onInterstitialAdClicked() {
        listener.onAdClicked(this);
    }

    @Override
    public void onInterstitialAdHidden() {
        listener.onAdHidden(this);
    }

    @Override
    public void onRewardedAdLoaded() {
        loaded();
    }

    @Override
    public void onRewardedAdLoadFailed(MaxAdapterError error) {
        listener.onAdLoadFailed(adUnitId, error);
    }

    @Override
    public void onRewardedAdDisplayed() {
        displayed();
    }

    @Override
    public void onRewardedAdDisplayFailed(MaxAdapterError error) {
        listener.onAdDisplayFailed(this, error);
    }

    @Override
    public void onRewardedAdClicked() {
        listener.onAdClicked(this);
    }

    @Override
    public void onRewardedAdHidden() {
        listener.onAdHidden(this);
    }

    @Override
    public void onUserRewarded(MaxReward reward) {
        ((MaxRewardedAdListener) listener).onUserRewarded(this, reward);
    }
}
