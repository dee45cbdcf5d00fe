// Stand-in for the mediation host's bid callback (com.thinkup.core.api), which no registry serves: the
// adapter answers a bid request with a result and, for native ads, the ad object it cached.
package com.thinkup.core.api;

public interface TUBiddingListener {
    void onC2SBiddingResultWithCache(TUBiddingResult result, BaseAd cachedAd);
}
