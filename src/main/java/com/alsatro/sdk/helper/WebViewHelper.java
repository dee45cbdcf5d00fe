/*
 * Null-tolerant helpers for a WebView's lifecycle. pause and resume forward to the view, destroy
 * detaches it and tears it down, and releaseDelayed schedules destroy on a Handler and then runs a
 * completion callback.
 */
package com.alsatro.sdk.helper;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alsatro.sdk.logging.ErrorReporter;

/**
 * WebView 生命周期工具：暂停、恢复、销毁（可延迟，给 OM 会话留出上报时间）
 */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    public static void pause(WebView webView) {
        if (webView != null) webView.onPause();
    }

    public static void resume(WebView webView) {
        if (webView != null) webView.onResume();
    }

    /**
     * 立即销毁，返回 null 供调用方清空引用
     */
    public static WebView destroy(WebView webView) {
        if (webView == null) return null;
        try {
            webView.stopLoading();
            // The WebView is removed from its parent before destroy, so the view hierarchy no
            // longer holds it.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable t) {
            ErrorReporter.report("WebViewHelper->销毁WebView异常: ", t);
        }
        // The method returns null even after a failure, so a caller can write webView =
        // destroy(webView).
        return null;
    }

    /**
     * delayMs 毫秒后在 handler 上销毁，完成后执行 onReleased
     */
    public static void releaseDelayed(WebView webView, Handler handler, long delayMs, Runnable onReleased) {
        if (webView == null) return;
        Runnable task = () -> {
            destroy(webView);
            if (onReleased != null) onReleased.run();
        };
        // A positive delay with a handler posts the task delayed, and a zero or negative delay
        // posts it at once. With no handler, destroy and onReleased run synchronously on the
        // calling thread.
        if (delayMs > 0 && handler != null) {
            handler.postDelayed(task, delayMs);
        } else if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }
}
