/*
 * A loaded banner, interstitial, rewarded or splash ad: its bid price and validity, the bidding
 * notices the host sends back (win / loss), its view or show entry, and the listeners of what
 * happens while it is shown.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public interface BXTemplateAd {
    /** Epoch millis after which the ad must not be shown. */
    long getAdValidTime();

    double getBidPrice();

    int getMaterialType();

    View getTemplateView();

    void biddingSuccess(double price);

    void biddingFailed(double price, int reason);

    void setTemplateAdListener(AdListener listener);

    void setRewardAdListener(RewardAdListener listener);

    void setInteractionAdListener(InteractionAdListener listener);

    boolean isReady();

    void destroy();

    void showSplashAd(ViewGroup splashContainer);

    void showInteractionAd(Activity activity);

    void showRewardVideoAd(Activity activity);

    /** Banner events. */
    interface AdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }

    /** What full-screen ads report while shown. */
    interface BaseAdListener {
        void onAdShow();

        void onAdClick();

        void onAdVideoStart();

        void onAdVideoEnd();

        void onVideoError();
    }

    interface InteractionAdListener extends BaseAdListener {
        void onAdClose();
    }

    interface RewardAdListener extends BaseAdListener {
        void onAdClose();

        void onRewardArrived(boolean rewardValid, Bundle extraInfo);
    }
}
