// Stand-in for the mediation host's bid callback (com.secmtp.sdk.core.api), which no registry serves: the
// adapter answers a bid request with a result and, for native ads, the ad object it cached.
package com.secmtp.sdk.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd cachedAd);
}
