// Stand-in for the TradPlus mediation host's loaded-ad object (com.tradplus.ads.base.bean), which no
// registry serves. The host renders it and gives it a show listener.
package com.tradplus.ads.base.bean;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.adapter.TPShowAdapterListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TPBaseAd {
    protected TPShowAdapterListener mShowListener;

    public abstract View getRenderView();

    public abstract Object getNetworkObj();

    public abstract int getNativeAdType();

    public abstract ViewGroup getCustomAdContainer();

    public abstract void clean();

    public abstract List<View> getMediaViews();

    public abstract void registerClickView(ViewGroup container, ArrayList<View> clickViews);

    public void setShowListener(TPShowAdapterListener listener) {
        this.mShowListener = listener;
    }
}
