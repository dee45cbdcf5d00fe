/*
 * The SDK's fixed timings, in milliseconds.
 */
package com.alsatro.sdk.config;

public final class AdConfig {
    private AdConfig() {
    }

    /** Splash count-down. */
    public static final long timeoutMs = 5000;
    /** Validity of a banner image ad whose bid gives no expiry. */
    public static final long defaultLoadTime = 30 * 60 * 1000;
    /** Validity of a banner video ad whose bid gives no expiry. */
    public static final long VAST_DEFAULT_TIME_DIFFERENCE = 30 * 60 * 1000;
    public static final int DEFAULT_IMAGE_TIMEOUT = 30 * 60 * 1000;
    public static final int DEFAULT_VIDEO_TIMEOUT = 30 * 60 * 1000;
    /** How long a single image offer is shown before it can be closed. */
    public static final long imageCountDownTime = 15000;
    /** How long each of two image offers is shown. */
    public static final long offerDuration = 5000;
    /** How long an image page may take to load before the show fails. */
    public static final long cacheWaitMaxTime = 10000;
    /** Position after which an interstitial video may be skipped. */
    public static final int SKIP_AFTER_MS = 5000;
}
