/*
 * Resumes the splash countdown on the first focus gain after a click left the page, removing
 * itself first so that each pause gets one resume.
 */
package com.alsatro.sdk.splash;

import android.view.ViewTreeObserver;

import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.SdkLogger;

/** 窗口焦点监听器 */
public class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final WebLifecycleListener lifecycleListener;

    public WindowFocusListener(WebLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            SdkLogger.debug("开屏->======页面焦点发生变化====== " + hasFocus);
            // A focus loss does nothing, and the listener stays attached until focus returns.
            if (hasFocus) {
                if (lifecycleListener.splashAdView.adView != null) {
                    lifecycleListener.splashAdView.adView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                }
                // 恢复倒计时
                lifecycleListener.splashAdView.resumeTimer();
            }
        } catch (Throwable err) {
            ErrorReporter.report("开屏->页面焦点处理异常:", err);
        }
    }
}
