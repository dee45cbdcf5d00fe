package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;

/** Loads one ad format. */
public interface AdLoader<TAd, TConfig, TListener> {
    AdType getAdType();

    /** Whether loaded ads of this format may be kept in the cache for a later request. */
    boolean isPreloadable();

    void load(Context context, TConfig config, TListener listener, AdRequestInfo requestInfo);
}
