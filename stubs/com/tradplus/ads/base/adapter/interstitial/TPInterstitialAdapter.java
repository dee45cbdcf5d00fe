// Stand-in for the TradPlus mediation host's interstitial adapter base
// (com.tradplus.ads.base.adapter.interstitial), which no registry serves.
package com.tradplus.ads.base.adapter.interstitial;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPInterstitialAdapter extends TPBaseAdapter {
    public abstract void showAd();

    public abstract boolean isReady();
}
