// Stand-in for the TradPlus mediation host's custom-adapter base (com.tradplus.ads.base.adapter), which
// no registry serves. The host creates an adapter by class name, gives it its listeners and, for
// client-side bidding, the price it settled on; then it calls getC2SBidding / setLossNotifications /
// loadCustomAd / clean.
package com.tradplus.ads.base.adapter;

import android.content.Context;

import java.util.Map;

public abstract class TPBaseAdapter {

    public interface OnC2STokenListener {
        void onC2SBiddingResult(Map<String, Object> result);

        void onC2SBiddingFailed(String code, String msg);
    }

    protected TPLoadAdapterListener mLoadAdapterListener;
    protected TPShowAdapterListener mShowListener;
    private double c2sPrice;

    /** An adapter without client-side bidding answers every bid request with a failure. */
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, OnC2STokenListener listener) {
        if (listener != null) {
            listener.onC2SBiddingFailed("", getClass().getSimpleName() + " does not support C2S bidding");
        }
    }

    /** The host tells a bidder that it lost to the winning price; a bidder that keeps an ad overrides it. */
    public void setLossNotifications(String winnerPrice, String reason, String adSourceId) {
    }

    public abstract void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras);

    public abstract void clean();

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    /** The price the host settled on for a won bid. */
    public double getC2sprice() {
        return c2sPrice;
    }

    public void setC2sprice(double price) {
        this.c2sPrice = price;
    }

    public void setLoadAdapterListener(TPLoadAdapterListener listener) {
        this.mLoadAdapterListener = listener;
    }

    public void setShowListener(TPShowAdapterListener listener) {
        this.mShowListener = listener;
    }
}
