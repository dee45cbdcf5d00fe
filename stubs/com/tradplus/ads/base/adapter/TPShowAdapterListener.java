// Stand-in for the TradPlus mediation host's show listener that it hands to a custom adapter or ad
// (com.tradplus.ads.base.adapter), which no registry serves.
package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.common.TPError;

public interface TPShowAdapterListener {
    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdVideoStart();

    void onAdVideoEnd();

    void onAdVideoError(TPError error);

    void onReward();
}
