/*
 * One load request as it goes through the load manager, the cache and a loader: its format and
 * config, its stats record (bid), whether it fills the cache or answers a caller, and extras such
 * as the ad object the loader built ("baseAd").
 */
package com.alsatro.sdk.request;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.report.AdBidReporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdRequestInfo {
    public final AdType adType;
    private final BXAdConfig config;
    public AdBidReporter bid;
    public boolean fromCache;
    private final boolean cacheRequest;
    private final Map<String, Object> extras = new ConcurrentHashMap<>();

    public AdRequestInfo(AdType adType, BXAdConfig config) {
        this(adType, config, false);
    }

    public AdRequestInfo(AdType adType, BXAdConfig config, boolean cacheRequest) {
        this.adType = adType;
        this.config = config;
        this.cacheRequest = cacheRequest;
    }

    public BXAdConfig getConfig() {
        return config;
    }

    /** True when the load fills the cache rather than answering a caller. */
    public boolean isCacheRequest() {
        return cacheRequest;
    }

    /** The stats record the loaded ad reports its material and price to. */
    public AdBidReporter getLoadOptions() {
        return bid;
    }

    public void putExtra(String key, Object value) {
        if (value != null) {
            extras.put(key, value);
        }
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }
}
