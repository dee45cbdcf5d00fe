// Stand-in for the TradPlus mediation host's banner ad object (com.tradplus.ads.base.adapter.banner),
// which no registry serves: it carries the network's ad and view and passes its events to the host.
package com.tradplus.ads.base.adapter.banner;

import android.view.View;
import android.view.ViewGroup;

import com.tradplus.ads.base.bean.TPBaseAd;

import java.util.ArrayList;
import java.util.List;

public class TPBannerAdImpl extends TPBaseAd {
    private final Object networkObj;
    private final View renderView;

    public TPBannerAdImpl(Object networkObj, View renderView) {
        this.networkObj = networkObj;
        this.renderView = renderView;
    }

    public void adShown() {
        if (mShowListener != null) {
            mShowListener.onAdShown();
        }
    }

    public void adClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    public void adClosed() {
        if (mShowListener != null) {
            mShowListener.onAdClosed();
        }
    }

    @Override
    public View getRenderView() {
        return renderView;
    }

    @Override
    public Object getNetworkObj() {
        return networkObj;
    }

    @Override
    public int getNativeAdType() {
        return 0;
    }

    @Override
    public ViewGroup getCustomAdContainer() {
        return null;
    }

    @Override
    public void clean() {
    }

    @Override
    public List<View> getMediaViews() {
        return null;
    }

    @Override
    public void registerClickView(ViewGroup container, ArrayList<View> clickViews) {
    }
}
