package com.alsatro.sdk.ads.adapter.admob;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the com.google mediation host for the tests and the example: creates the adapter by class
 * name, initializes it, hands it load callbacks and records (and prints) every callback it gets back.
 * One host serves one ad: its load callback returns the host itself as the ad's event callback.
 */
public class AdmobHost implements InitializationCompleteCallback, MediationAdLoadCallback<Object, Object>,
        MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback {
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final String name;
    public Object ad;
    public AdError error;

    public AdmobHost(String name) {
        this.name = name;
    }

    public static Adapter create() throws Exception {
        return (Adapter) Class.forName("com.alsatro.sdk.ads.adapter.admob.AdmobNetworkAdapter").getDeclaredConstructor().newInstance();
    }

    /** The server parameters the dashboard sets for an ad unit: the slot id under "parameter". */
    public static Bundle parameter(String slotId) {
        Bundle bundle = new Bundle();
        if (slotId != null) {
            bundle.putString("parameter", slotId);
        }
        return bundle;
    }

    public void initialize(Adapter adapter, Context context) {
        adapter.initialize(context, this, List.of(new MediationConfiguration(new Bundle())));
    }

    /** The load callback for one format, typed as the adapter asks for it. */
    @SuppressWarnings("unchecked")
    public <A, C> MediationAdLoadCallback<A, C> load() {
        return (MediationAdLoadCallback<A, C>) (MediationAdLoadCallback<?, ?>) this;
    }

    private void on(String event) {
        events.add(event);
        System.out.println("[" + name + "] " + event);
    }

    @Override public void onInitializationSucceeded() { on("onInitializationSucceeded"); }
    @Override public void onInitializationFailed(String error) { on("onInitializationFailed " + error); }

    @Override
    public Object onSuccess(Object ad) {
        this.ad = ad;
        on("onSuccess " + ad.getClass().getSimpleName());
        return this;
    }

    @Override
    public void onFailure(AdError error) {
        this.error = error;
        on("onFailure " + error);
    }

    @Override public void reportAdImpression() { on("reportAdImpression"); }
    @Override public void reportAdClicked() { on("reportAdClicked"); }
    @Override public void onAdOpened() { on("onAdOpened"); }
    @Override public void onAdClosed() { on("onAdClosed"); }
    @Override public void onAdFailedToShow(AdError error) { on("onAdFailedToShow " + error); }
    @Override public void onVideoStart() { on("onVideoStart"); }
    @Override public void onVideoComplete() { on("onVideoComplete"); }
    @Override public void onUserEarnedReward() { on("onUserEarnedReward"); }
}
