// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
package com.applovin.mediation.ads;

import android.app.Activity;


import com.applovin.impl.MediatedAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final MediatedAd ad;

    public MaxInterstitialAd(String adUnitId, Activity context) {
        ad = new MediatedAd(adUnitId, MaxAdFormat.INTERSTITIAL, context, null);
    }

    public void setListener(MaxAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd() {
        ad.show();
    }

    public void destroy() {
        ad.destroy();
    }
}
