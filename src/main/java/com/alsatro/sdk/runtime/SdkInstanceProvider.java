/*
 * The SDK-wide instance: its version and the stats tracker that counts every bid request, fill and
 * failure per slot.
 */
package com.alsatro.sdk.runtime;

import com.alsatro.sdk.stats.AdStatsTracker;

public final class SdkInstanceProvider {
    public static final String SDK_VERSION = "3.6.2";

    private static final SdkInstanceProvider INSTANCE = new SdkInstanceProvider();

    private final AdStatsTracker tracker = new AdStatsTracker();

    private SdkInstanceProvider() {
    }

    public static SdkInstanceProvider getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public AdStatsTracker getTracker() {
        return tracker;
    }
}
