/*
 * Defines the stats hooks around one ad load. obtainBid creates the per-load handle, and
 * recordRequest, recordSuccess and recordFailure each take that handle together with the request
 * info.
 */
package com.alsatro.sdk.stats;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;

/** Records each load request and its outcome. */
public interface AdStatsRecorder {
    AdBidReporter obtainBid(AdType type, BXAdConfig config);

    void recordRequest(AdBidReporter bid, AdRequestInfo info);

    void recordSuccess(AdBidReporter bid, AdRequestInfo info);

    void recordFailure(AdBidReporter bid, AdError error, AdRequestInfo info);
}
