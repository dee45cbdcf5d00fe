// Stand-in for the mediation host's custom-network adapter base (com.thinkup.core.api), which no
// registry serves. The host creates the adapter by class name, then either asks it for a client-side
// bid (startBiddingRequest) or, in a waterfall, sets the load listener and calls loadCustomNetworkAd.
package com.thinkup.core.api;

import android.content.Context;

import java.util.Map;

public abstract class TUBaseAdAdapter {
    protected TUCustomLoadListener mLoadListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    /** An adapter that does not bid answers false, and the host loads it in the waterfall instead. */
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, TUBiddingListener biddingListener) {
        return false;
    }

    public abstract void destory();

    public abstract String getNetworkName();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public void setLoadListener(TUCustomLoadListener listener) {
        this.mLoadListener = listener;
    }
}
