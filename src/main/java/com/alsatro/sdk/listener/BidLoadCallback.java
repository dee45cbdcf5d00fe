package com.alsatro.sdk.listener;

import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

/** The answer to one bid request: its bids, or why there are none. */
public interface BidLoadCallback {
    void onBidsLoaded(List<AdData.BidResponse.SeatBid.Bid> bids);

    void onError(AdError error);
}
