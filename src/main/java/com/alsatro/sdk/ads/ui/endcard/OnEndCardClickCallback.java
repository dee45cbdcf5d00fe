package com.alsatro.sdk.ads.ui.endcard;

/**
 * Told when the user clicks an end card for the first time.
 */
public interface OnEndCardClickCallback {
    void onEndCardClick();
}
