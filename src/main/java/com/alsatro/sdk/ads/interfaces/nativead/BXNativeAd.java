/*
 * A loaded native feed ad: its material, bid price and validity, the bidding notices, and the
 * registration of the host's view that shows it.
 */
package com.alsatro.sdk.ads.interfaces.nativead;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface BXNativeAd {
    long getAdValidTime();

    double getBidPrice();

    int getMaterialType();

    void biddingSuccess(double price);

    void biddingFailed(double price, int reason);

    void registerNativeAdInteraction(Context context, View view, List<View> clickViews,
                                     NativeAdListener listener);

    boolean isReady();

    void destroy();

    BXFeedMaterial getNativeResponse();

    interface NativeAdListener {
        void onAdShow();

        void onAdClick();
    }
}
