// Stand-in for the mediation host's interstitial adapter base (com.thinkup.interstitial.unitgroup.api),
// which no registry serves. The host sets the event listener, checks isAdReady and calls show.
package com.thinkup.interstitial.unitgroup.api;

import android.app.Activity;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends TUBaseAdAdapter {
    protected CustomInterstitialEventListener mImpressListener;

    public abstract void show(Activity activity);

    public abstract boolean isAdReady();

    public void setAdEventListener(CustomInterstitialEventListener listener) {
        this.mImpressListener = listener;
    }
}
