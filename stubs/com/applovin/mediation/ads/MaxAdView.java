// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.impl.MediatedAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

/** The banner view: the adapter's ad view is placed inside it when it loads. */
public class MaxAdView extends FrameLayout {
    private final MediatedAd ad;
    private final Map<String, String> extraParameters = new HashMap<>();

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new MediatedAd(adUnitId, MaxAdFormat.BANNER, activity, this);
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        ad.load();
    }
}
