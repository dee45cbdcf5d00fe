/*
 * What the banner and native feed ads share: the bid request, the ad's validity window, its
 * measurement chain and tracker, and the stats record of the request it answers.
 */
package com.alsatro.sdk.base;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.listener.BidLoadCallback;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.request.BidRequestFactory;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.tracking.AdEnvironment;

public abstract class BaseAd {
    public AdBidReporter adBidReporter;
    public AdEnvironment adEnvironment;
    public AdChainMetrics chainMetrics;
    public AdTracker adTracker;
    /** How long the loaded ad stays valid, in ms; the bid's exp overrides it. */
    public long expireTime;
    /** The load fills the cache (a template for a later request) rather than answering a caller. */
    public boolean templateMode;
    public boolean bidding;

    public BaseAd(Context context) {
        chainMetrics = new AdChainMetrics(getLogTag());
        adTracker = new AdTracker(getLogTag());
    }

    public abstract String getLogTag();

    /** Hook for the ad's measurement and stats objects. */
    public abstract void setup(AdChainMetrics chainMetrics, AdEnvironment environment, AdBidReporter reporter);

    public abstract void destroyAd();

    public void requestBid(Context context, AdData.BidRequest.Imp imp, BXAdConfig config,
                           BidLoadCallback callback) {
        if (chainMetrics != null) {
            chainMetrics.reportLoadStart();
        }
        BidRequestFactory.send(context, imp, config, callback);
    }

    public boolean isStillValid(long loadTime, String tag) {
        return ViewVisibility.isWithinValidTime(loadTime, expireTime, tag);
    }

    public void setAdBidReporter(AdBidReporter reporter) {
        this.adBidReporter = reporter;
    }

    /** The request's stats record; the ad reports its material and price to it. */
    public void setLoadOptions(AdBidReporter reporter) {
        setup(chainMetrics, adEnvironment, reporter);
    }
}
