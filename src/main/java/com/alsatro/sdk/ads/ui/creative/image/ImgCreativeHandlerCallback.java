package com.alsatro.sdk.ads.ui.creative.image;

/**
 * Tells the screen of an image creative when to show its close button, pause or resume, and
 * close.
 */
public interface ImgCreativeHandlerCallback {
    void onTimeOver();

    void pausePlay();

    void resumePlay();

    void finishActivity();
}
