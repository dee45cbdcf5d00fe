package com.alsatro.sdk.ads.ui.creative.image;

import android.webkit.WebView;

/**
 * Drives one image (H5) creative for its screen: screen lifecycle, countdown, clicks and page
 * events.
 */
public interface ImgCreativeHandler {
    void onActivityPause();

    void onActivityResume();

    void onActivityDestroy();

    void onWebViewClick();

    void stopCountDown();

    void createCountDown(int time);

    /** @return true when the click was handled here and the screen must stay open */
    boolean onCloseClick();

    void onPageFinished(WebView view, String url);

    void onWebViewReady();
}
