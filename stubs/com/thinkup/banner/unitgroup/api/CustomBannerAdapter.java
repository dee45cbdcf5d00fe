// Stand-in for the mediation host's banner adapter base (com.thinkup.banner.unitgroup.api), which no
// registry serves. The host sets the event listener, then takes the adapter's view and puts it on screen.
package com.thinkup.banner.unitgroup.api;

import android.view.View;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomBannerAdapter extends TUBaseAdAdapter {
    protected CustomBannerEventListener mImpressionEventListener;

    public abstract View getBannerView();

    public void setAdEventListener(CustomBannerEventListener listener) {
        this.mImpressionEventListener = listener;
    }
}
