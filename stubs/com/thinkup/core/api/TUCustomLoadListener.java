// Stand-in for the mediation host's load callback (com.thinkup.core.api), which no registry serves: a
// waterfall adapter reports the cached ads or the error code and message.
package com.thinkup.core.api;

public interface TUCustomLoadListener {
    void onAdCacheLoaded(BaseAd... ads);

    void onAdLoadError(String errorCode, String errorMsg);
}
