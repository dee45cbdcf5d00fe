package com.alsatro.sdk.callback;

/**
 * Told when a click takes the user away from the ad (landing page, store, browser), so the ad can
 * pause its countdown or playback until its window has focus again.
 */
public interface AdClickCallback {
    void onStop();
}
