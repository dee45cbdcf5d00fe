// Stand-in for the mediation host's splash adapter base (com.thinkup.splashad.unitgroup.api), which no
// registry serves. The host sets the event listener, checks isAdReady and shows the ad in its container.
package com.thinkup.splashad.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomSplashAdapter extends TUBaseAdAdapter {
    protected CustomSplashEventListener mImpressionListener;

    public abstract void show(Activity activity, ViewGroup container);

    public abstract boolean isAdReady();

    public void setAdEventListener(CustomSplashEventListener listener) {
        this.mImpressionListener = listener;
    }
}
