// Stand-in for the TradPlus mediation host's rewarded adapter base (com.tradplus.ads.base.adapter.reward),
// which no registry serves.
package com.tradplus.ads.base.adapter.reward;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPRewardAdapter extends TPBaseAdapter {
    public abstract void showAd();

    public abstract boolean isReady();
}
