package com.cocos.game;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The revenue listener of every MAX ad: each paid impression goes to Referrer as the map it reads.
 */
public class Ad implements MaxAdRevenueListener {
    private final Referrer referrer;

    public Ad(Referrer referrer) {
        this.referrer = referrer;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Map<String, Object> impressionData = new HashMap<>();
        impressionData.put("platform", "AppLovin");
        impressionData.put("currency", "USD");
        impressionData.put("value", ad.getRevenue());
        impressionData.put("source", ad.getNetworkName());
        impressionData.put("format", ad.getFormat().getLabel());
        impressionData.put("unitId", ad.getAdUnitId());
        referrer.onAdRevenuePaid(impressionData);
    }
}
