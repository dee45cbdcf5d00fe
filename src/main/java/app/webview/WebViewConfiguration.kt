/*
 * Holds the settings applied to a web view container; WebViewMediator sets an instance on the
 * container just before calling applySettings. It has the same fourteen fields as
 * WebViewConfigUpdate, except that customUserAgent may be null. equals, hashCode and toString give
 * it value semantics over all fields.
 */
package app.webview

class WebViewConfiguration(
    val isScrollable: Boolean,
    val isBounceEnabled: Boolean,
    val isAllowPinchGesture: Boolean,
    val isLinkPreview: Boolean,
    val isJavascriptEnabled: Boolean,
    val isDomStorageEnabled: Boolean,
    val isLoadWithOverviewMode: Boolean,
    val isUseWideViewPort: Boolean,
    val isDisplayZoomControls: Boolean,
    val isBuiltInZoomControls: Boolean,
    val isSupportMultiWindow: Boolean,
    val backgroundColor: String,
    val customUserAgent: String?,
    val isPlaybackRequiresUserAction: Boolean
) {
    /**
     * A missing user agent prints as customUserAgent=null; the labels drop the "is" prefix, and
     * isBounceEnabled prints as bounceEnable.
     */
    override fun toString(): String {
        return "WebViewConfiguration(" +
                "scrollable=$isScrollable, " +
                "bounceEnable=$isBounceEnabled, " +
                "allowPinchGesture=$isAllowPinchGesture, " +
                "linkPreview=$isLinkPreview, " +
                "javascriptEnabled=$isJavascriptEnabled, " +
                "domStorageEnabled=$isDomStorageEnabled, " +
                "loadWithOverviewMode=$isLoadWithOverviewMode, " +
                "useWideViewPort=$isUseWideViewPort, " +
                "displayZoomControls=$isDisplayZoomControls, " +
                "builtInZoomControls=$isBuiltInZoomControls, " +
                "supportMultiWindow=$isSupportMultiWindow, " +
                "backgroundColor=$backgroundColor, " +
                "customUserAgent=$customUserAgent, " +
                "playbackRequiresUserAction=$isPlaybackRequiresUserAction" +
                ")"
    }

    /**
     * Compares every field, and two null user agents count as equal. A new field must be added
     * here and in hashCode together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebViewConfiguration) return false
        return isScrollable == other.isScrollable &&
                isBounceEnabled == other.isBounceEnabled &&
                isAllowPinchGesture == other.isAllowPinchGesture &&
                isLinkPreview == other.isLinkPreview &&
                isJavascriptEnabled == other.isJavascriptEnabled &&
                isDomStorageEnabled == other.isDomStorageEnabled &&
                isLoadWithOverviewMode == other.isLoadWithOverviewMode &&
                isUseWideViewPort == other.isUseWideViewPort &&
                isDisplayZoomControls == other.isDisplayZoomControls &&
                isBuiltInZoomControls == other.isBuiltInZoomControls &&
                isSupportMultiWindow == other.isSupportMultiWindow &&
                backgroundColor == other.backgroundColor &&
                customUserAgent == other.customUserAgent &&
                isPlaybackRequiresUserAction == other.isPlaybackRequiresUserAction
    }

    override fun hashCode(): Int {
        // Booleans count as 1 or 0, and each step multiplies by 31. For example, true, true for
        // the first two fields gives 1, then 31*1+1 = 32; overflow wraps silently.
        var result = if (isScrollable) 1 else 0
        result = 31 * result + (if (isBounceEnabled) 1 else 0)
        result = 31 * result + (if (isAllowPinchGesture) 1 else 0)
        result = 31 * result + (if (isLinkPreview) 1 else 0)
        result = 31 * result + (if (isJavascriptEnabled) 1 else 0)
        result = 31 * result + (if (isDomStorageEnabled) 1 else 0)
        result = 31 * result + (if (isLoadWithOverviewMode) 1 else 0)
        result = 31 * result + (if (isUseWideViewPort) 1 else 0)
        result = 31 * result + (if (isDisplayZoomControls) 1 else 0)
        result = 31 * result + (if (isBuiltInZoomControls) 1 else 0)
        result = 31 * result + (if (isSupportMultiWindow) 1 else 0)
        result = 31 * result + backgroundColor.hashCode()
        // A null user agent contributes 0, which keeps the hash consistent with equals treating
        // two nulls as equal.
        result = 31 * result + (customUserAgent?.hashCode() ?: 0)
        result = 31 * result + (if (isPlaybackRequiresUserAction) 1 else 0)
        return result
    }
}
