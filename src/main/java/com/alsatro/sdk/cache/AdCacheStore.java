/*
 * The loaded ads kept per slot and format. A lookup hands out the oldest usable ad (dropping the
 * expired ones) and counts it as the request's fill.
 */
package com.alsatro.sdk.cache;

import android.content.Context;

import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.stats.AdStatsRecorder;
import com.alsatro.sdk.support.SdkLogger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Every public method is synchronized on the store, so no two of them touch the map or a deque at
 * the same time.
 */
public class AdCacheStore {
    private final CacheConfig config;
    /**
     * Holds one deque per format and code id, oldest ad first: put appends at the end and a lookup
     * takes from the front.
     */
    private final Map<String, Deque<CachedAd>> ads = new HashMap<>();

    public AdCacheStore(CacheConfig config) {
        this.config = config;
    }

    private static String key(String codeId, AdType type) {
        return type + "/" + codeId;
    }

    public synchronized CachedAd getCachedAd(String codeId, AdType type, boolean preload, Context context,
                                             AdBidReporter bid, AdRequestInfo requestInfo,
                                             AdStatsRecorder statsRecorder) {
        Deque<CachedAd> queue = ads.get(key(codeId, type));
        // Each ad that is polled leaves the queue. Unusable ones are logged and dropped, and the
        // loop stops at the first usable ad, returning null once the queue is empty or absent.
        while (queue != null && !queue.isEmpty()) {
            CachedAd cached = queue.pollFirst();
            if (cached.isUsable()) {
                SdkLogger.debug("cache hit " + key(codeId, type) + (preload ? " (preloaded)" : ""));
                requestInfo.fromCache = true;
                // The fill is counted only when both the bid record and the recorder are given,
                // while fromCache is set either way.
                if (bid != null && statsRecorder != null) {
                    statsRecorder.recordSuccess(bid, requestInfo);
                }
                return cached;
            }
            SdkLogger.debug("cache drops expired ad " + key(codeId, type));
        }
        return null;
    }

    public synchronized void put(String codeId, AdType type, Object ad) {
        Deque<CachedAd> queue = ads.computeIfAbsent(key(codeId, type), k -> new ArrayDeque<>());
        // A full queue drops the new ad. With the default cap of 1, a second put before any lookup
        // is lost.
        if (queue.size() < config.maxPerSlot) {
            queue.addLast(new CachedAd(ad, type));
        }
    }

    /**
     * Counts expired ads too, since they leave the queue only when a lookup reaches them.
     */
    public synchronized int size(String codeId, AdType type) {
        Deque<CachedAd> queue = ads.get(key(codeId, type));
        return queue == null ? 0 : queue.size();
    }
}
