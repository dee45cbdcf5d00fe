package com.alsatro.sdk.ads.adapter.tradplus;

import android.app.Activity;

import com.alsatro.sdk.stub.TemplateAdStub;

import java.util.ArrayList;
import java.util.List;

/**
 * A ready BX template ad that keeps the listeners an adapter gives it and records its win and show
 * calls, so a test can play the SDK's side of a show.
 */
public class FakeAd extends TemplateAdStub {
    public final List<String> calls = new ArrayList<>();
    public InteractionAdListener interaction;
    public RewardAdListener reward;

    public FakeAd() {
        setReady(true);
    }

    @Override public void setInteractionAdListener(InteractionAdListener listener) { interaction = listener; }
    @Override public void setRewardAdListener(RewardAdListener listener) { reward = listener; }
    @Override public void biddingSuccess(double price) { calls.add("win " + price); }
    @Override public void showInteractionAd(Activity activity) { calls.add("show " + activity.getClass().getSimpleName()); }
    @Override public void showRewardVideoAd(Activity activity) { calls.add("show " + activity.getClass().getSimpleName()); }
}
