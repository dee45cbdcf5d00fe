package com.alsatro.sdk.ads.bridge.javascript;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alsatro.sdk.callback.AdDisplayCallbackRegistry;
import com.alsatro.sdk.support.SdkLogger;

/**
 * The object a creative's script reaches as window.BlueXSDK. The WebView's tag holds the key the
 * ad registered its exposure callback under (its responseId).
 */
public class JavaScriptBridge {
    private final Object key;

    public JavaScriptBridge(WebView webView) {
        this.key = webView.getTag();
    }

    /**
     * The creative confirms it has been shown.
     *
     * @return whether a waiting exposure callback was found
     */
    @JavascriptInterface
    public boolean onExposure() {
        SdkLogger.info("JavaScriptBridge 收到H5曝光确认 [key: " + key + "]");
        return key != null && AdDisplayCallbackRegistry.getInstance().trigger(String.valueOf(key));
    }
}
