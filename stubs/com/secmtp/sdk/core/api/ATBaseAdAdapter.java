// Stand-in for the mediation host's custom-network adapter base (com.secmtp.sdk.core.api), which no
// registry serves. The host creates the adapter by class name, then asks it for a client-side bid
// (startBiddingRequest); loadCustomNetworkAd is its waterfall load.
package com.secmtp.sdk.core.api;

import android.content.Context;

import java.util.Map;

public abstract class ATBaseAdAdapter {
    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener);

    public abstract void destory();

    public abstract String getNetworkName();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();
}
