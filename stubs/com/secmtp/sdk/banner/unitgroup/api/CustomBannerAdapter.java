// Stand-in for the mediation host's banner adapter base (com.secmtp.sdk.banner.unitgroup.api), which no
// registry serves. The host sets the event listener, then takes the adapter's view and puts it on screen.
package com.secmtp.sdk.banner.unitgroup.api;

import android.view.View;

import com.secmtp.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomBannerAdapter extends ATBaseAdAdapter {
    protected CustomBannerEventListener mImpressionEventListener;

    public abstract View getBannerView();

    public void setAdEventListener(CustomBannerEventListener listener) {
        this.mImpressionEventListener = listener;
    }
}
