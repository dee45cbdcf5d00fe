// Stand-in for the TradPlus mediation host's splash adapter base (com.tradplus.ads.base.adapter.splash),
// which no registry serves. The host gives it the container the splash is drawn into.
package com.tradplus.ads.base.adapter.splash;

import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPSplashAdapter extends TPBaseAdapter {
    protected ViewGroup mAdContainerView;

    public abstract void showAd();

    public abstract boolean isReady();

    public void setAdContainerView(ViewGroup container) {
        this.mAdContainerView = container;
    }
}
