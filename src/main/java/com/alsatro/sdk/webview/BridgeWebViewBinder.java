package com.alsatro.sdk.webview;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alsatro.sdk.ads.bridge.javascript.JavaScriptBridge;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.util.ExceptionLogger;

/**
 * WebView 桥接视图 JavaScript 注入器
 *
 * <p>职责：</p>
 * <ul>
 *   <li>注入 JavaScript 桥接对象</li>
 *   <li>配置 WebView JavaScript 接口</li>
 *   <li>提供轻量级静态辅助方法</li>
 * </ul>
 *
 * <p>使用方式：
 * <pre>{@code
 * BridgeWebViewBinder.attach(webView);
 * BridgeWebViewBinder.attach(webView, "BlueXSDK");
 * }</pre>
 */
public final class BridgeWebViewBinder {
    public static final String TAG = "BridgeWebViewBinder";

    /**
     * 为 WebView 启用 JavaScript 桥接能力
     *
     * @param webView 桥接视图
     * @param bridgeName 桥接对象名称（默认：BlueXSDK）
     */
    public static void attach(WebView webView, String bridgeName) {
        if (webView == null) {
            SdkLogger.warn(TAG + " WebView 为 null，无法配置桥接");
            return;
        }

        // A null or empty name falls back to "BlueXSDK", so a bridge object is always registered
        // under some name.
        if (TextUtils.isEmpty(bridgeName)) {
            bridgeName = "BlueXSDK";
        }

        try {
            // 注入JavaScript桥接对象
            if (addBridge(webView, bridgeName)) {
                SdkLogger.info(TAG + " WebView 桥接配置完成 [bridgeName: " + bridgeName + "]");
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " 配置 WebView 桥接异常: "));
        }
    }

    /**
     * 为 WebView 启用 JavaScript 桥接能力（使用默认名称）
     *
     * @param webView 桥接视图
     */
    public static void attach(WebView webView) {
        attach(webView, "BlueXSDK");
    }

    /**
     * 添加 JavaScript 桥接对象
     *
     * @param webView WebView
     * @param bridgeName 桥接对象名称
     * @return 是否注入成功
     */
    public static boolean addBridge(WebView webView, String bridgeName) {
        // There is no null check here. A null WebView ends in an exception that is caught and
        // logged, and callers see the failure only as false. The injected object becomes visible
        // to JavaScript only after the next page load, and only its @JavascriptInterface methods
        // can be called.
        try {
            // 创建 JavaScript 桥接对象
            JavaScriptBridge bridge = new JavaScriptBridge(webView);

            // 注入新的接口
            webView.addJavascriptInterface(bridge, bridgeName);

            SdkLogger.info(TAG + " JavaScript 桥接对象已注入 [bridgeName: " + bridgeName + "]");
            return true;
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " 注入 JavaScript 桥接对象异常: "));
            return false;
        }
    }

    /**
     * 移除 JavaScript 桥接对象
     *
     * @param webView WebView
     * @param bridgeName 桥接对象名称
     */
    public static void removeBridge(WebView webView, String bridgeName) {
        if (webView == null) {
            return;
        }

        try {
            // 仅记录日志，不实际移除接口
            SdkLogger.info(TAG + " 准备移除 JavaScript 桥接对象 [bridgeName: " + bridgeName + "]");
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " 移除 JavaScript 桥接对象异常: "));
        }
    }

    /**
     * 准备辅助 JavaScript 代码
     *
     * @param webView WebView
     * @param bridgeName 桥接对象名称
     */
    public static void prepareHelperScript(WebView webView, String bridgeName) {
        try {
            // 生成辅助 JavaScript 代码（结果未被使用）
            String helperCode = buildHelperScript(bridgeName);
            SdkLogger.info(TAG + " 辅助 JavaScript 代码已准备");
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " 注入辅助 JavaScript 代码异常: "));
        }
    }

    /**
     * 构建辅助 JavaScript 代码
     */
    public static String buildHelperScript(String bridgeName) {
        // bridgeName is inserted unescaped into a typeof test, so it must be a valid JavaScript
        // identifier. For example, "BlueXSDK" yields typeof BlueXSDK === 'undefined'. The warning
        // text names BlueXSDK whatever name is passed.
        return String.format(
                "(function() {" +
                "  if (typeof %s === 'undefined') {" +
                "    console.warn('BlueXSDK bridge not found');" +
                "    return;" +
                "  }" +
                "  /* 可以在这里添加辅助函数 */" +
                "  console.log('BlueXSDK bridge initialized');" +
                "})();",
                bridgeName
        );
    }

    /**
     * 注入辅助 JavaScript 代码
     *
     * @param webView WebView
     * @param bridgeName 桥接对象名称
     */
    public static void injectHelperScript(WebView webView, String bridgeName) {
        // Unlike addBridge, a null WebView is checked here and the method returns quietly without
        // logging.
        if (webView == null) {
            return;
        }

        if (TextUtils.isEmpty(bridgeName)) {
            bridgeName = "BlueXSDK";
        }

        // This script text repeats buildHelperScript, so edit both together. evaluateJavascript
        // needs API 19 and must be called on the WebView's thread. The script runs in the page
        // already loaded, so it warns if the bridge was attached after that page loaded.
        try {
            // 注入辅助 JavaScript 代码
            String helperCode = String.format(
                    "(function() {" +
                    "  if (typeof %s === 'undefined') {" +
                    "    console.warn('BlueXSDK bridge not found');" +
                    "    return;" +
                    "  }" +
                    "  /* 可以在这里添加辅助函数 */" +
                    "  console.log('BlueXSDK bridge initialized');" +
                    "})();",
                    bridgeName
            );

            // 使用 evaluateJavascript 注入（Android 4.4+）
            webView.evaluateJavascript(helperCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    // 忽略执行结果
                }
            });

            SdkLogger.info(TAG + " 辅助 JavaScript 代码已注入");
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " 注入辅助 JavaScript 代码异常: "));
        }
    }
}
