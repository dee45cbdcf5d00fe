// Stand-in for the mediation host's interstitial adapter base (com.secmtp.sdk.interstitial.unitgroup.api),
// which no registry serves. The host sets the event listener, checks isAdReady and calls show.
package com.secmtp.sdk.interstitial.unitgroup.api;

import android.app.Activity;

import com.secmtp.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter {
    protected CustomInterstitialEventListener mImpressListener;

    public abstract void show(Activity activity);

    public abstract boolean isAdReady();

    public void setAdEventListener(CustomInterstitialEventListener listener) {
        this.mImpressListener = listener;
    }
}
