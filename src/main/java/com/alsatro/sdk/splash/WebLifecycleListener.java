/*
 * Pauses the splash countdown when a click leaves the ad page, then after 100 ms attaches a
 * WindowFocusListener to adView, so the countdown resumes once the window regains focus.
 */
package com.alsatro.sdk.splash;

import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.callback.AdClickCallback;

/**
 * Web页面生命周期管理
 */
public class WebLifecycleListener implements AdClickCallback {
    public final SplashAdView splashAdView;

    public WebLifecycleListener(SplashAdView splashAdView) {
        this.splashAdView = splashAdView;
    }

    @Override
    public void onStop() {
        try {
            if (splashAdView.adView != null) {
                // destroyAd may null adView during the 100 ms wait; then nothing is left to resume.
                splashAdView.getHandler().postDelayed(() -> {
                    if (splashAdView.adView != null) splashAdView.adView.getViewTreeObserver().addOnWindowFocusChangeListener(
                            new WindowFocusListener(this));
                }, 100);
                // The pause happens at once, before the delayed focus listener is attached.
                splashAdView.pauseTimer();
            }
        } catch (Throwable t) {
            ErrorReporter.report("开屏->Web重定向暂停计时后,监测焦点出现异常 : ", t);
        }
    }
}
