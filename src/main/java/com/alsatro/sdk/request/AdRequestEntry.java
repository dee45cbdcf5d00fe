package com.alsatro.sdk.request;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;

import java.util.List;

/**
 * What a show hands to the screen it starts: metrics and tracker, and for video the InLines and
 * bids.
 */
public class AdRequestEntry {
    public final AdChainMetrics adChain;
    public final AdTracker adTracker;
    public final List<VAST.Ad.InLine> inLines;
    public final List<AdData.BidResponse.SeatBid.Bid> bids;

    public AdRequestEntry(AdChainMetrics adChain, AdTracker adTracker) {
        this(adChain, adTracker, null, null);
    }

    public AdRequestEntry(AdChainMetrics adChain, AdTracker adTracker, List<VAST.Ad.InLine> inLines,
                          List<AdData.BidResponse.SeatBid.Bid> bids) {
        this.adChain = adChain;
        this.adTracker = adTracker;
        this.inLines = inLines;
        this.bids = bids;
    }
}
