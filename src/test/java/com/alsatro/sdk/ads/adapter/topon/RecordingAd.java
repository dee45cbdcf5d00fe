package com.alsatro.sdk.ads.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.stub.NativeAdStub;
import com.alsatro.sdk.stub.TemplateAdStub;

import java.util.List;

/**
 * A ready BX template ad that keeps the listeners an adapter gives it and counts its shows, so a test
 * can play the SDK's side of a show (impression, click, close, reward); {@link Native} is the same
 * for a native feed ad.
 */
public class RecordingAd extends TemplateAdStub {
    public AdListener banner;
    public InteractionAdListener interaction;
    public RewardAdListener reward;
    public int shows;
    public double won = -1;

    public RecordingAd() {
        setReady(true);
    }

    @Override public void setTemplateAdListener(AdListener listener) { banner = listener; }
    @Override public void setInteractionAdListener(InteractionAdListener listener) { interaction = listener; }
    @Override public void setRewardAdListener(RewardAdListener listener) { reward = listener; }
    @Override public void biddingSuccess(double price) { won = price; }
    @Override public void showInteractionAd(Activity activity) { shows++; }
    @Override public void showRewardVideoAd(Activity activity) { shows++; }
    @Override public void showSplashAd(ViewGroup container) { shows++; }

    public static class Native extends NativeAdStub {
        public BXNativeAd.NativeAdListener listener;
        public List<View> clickViews;

        @Override
        public void registerNativeAdInteraction(Context context, View view, List<View> clickViews, NativeAdListener listener) {
            this.clickViews = clickViews;
            this.listener = listener;
        }
    }
}
