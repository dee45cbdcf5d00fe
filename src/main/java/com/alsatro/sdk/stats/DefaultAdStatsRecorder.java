/*
 * Counts requests, fills and failures per slot in the SDK's stats tracker; cache refills are
 * counted apart ("cache_*") from the requests of callers.
 */
package com.alsatro.sdk.stats;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.support.SdkLogger;

/**
 * Counts events in the tracker given at construction, keyed by the bid's code id. obtainBid keeps
 * no state, so each record call depends only on its arguments.
 */
public class DefaultAdStatsRecorder implements AdStatsRecorder {
    private final AdStatsTracker tracker;

    public DefaultAdStatsRecorder(AdStatsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public AdBidReporter obtainBid(AdType type, BXAdConfig config) {
        // A null config gives a bid with a null codeId, so the tracker keys for that bid read like
        // "null/request".
        return new AdBidReporter(type, config == null ? null : config.getCodeId());
    }

    private String event(String name, AdRequestInfo info) {
        // A null info counts as a caller request. For example, a cache request records
        // "cache_success" and any other request records "success".
        return info != null && info.isCacheRequest() ? "cache_" + name : name;
    }

    @Override
    public void recordRequest(AdBidReporter bid, AdRequestInfo info) {
        tracker.track(bid.codeId, event("request", info));
    }

    @Override
    public void recordSuccess(AdBidReporter bid, AdRequestInfo info) {
        tracker.track(bid.codeId, event("success", info));
    }

    @Override
    public void recordFailure(AdBidReporter bid, AdError error, AdRequestInfo info) {
        tracker.track(bid.codeId, event("failure", info));
        // Failures are also written to the debug log with the ad type, slot and error.
        SdkLogger.debug("load failure " + bid.adType + "/" + bid.codeId + ": " + error);
    }
}
