/*
 * Holds one configuration update parsed from JSON: fourteen settings in constructor order, with
 * value semantics written by hand. equals and hashCode use the same fields, so equal objects hash
 * equally, and toString lists every field. WebViewMediator builds an instance and copies each
 * field into WebViewConfiguration; customUserAgent is non-null here but nullable there.
 */
package app.webview

class WebViewConfigUpdate(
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
    val customUserAgent: String,
    val isPlaybackRequiresUserAction: Boolean
) {
    /**
     * Labels drop the "is" prefix and some differ further from the property names; for example,
     * isBounceEnabled prints as bounceEnable.
     */
    override fun toString(): String {
        return "WebViewConfigUpdate(" +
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
     * Compares every field. A new field must be added here and in hashCode together, or equal
     * objects could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebViewConfigUpdate) return false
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
        // Booleans count as 1 or 0, and each step multiplies the running value by 31. For example,
        // isScrollable true and isBounceEnabled false give 1, then 31*1+0 = 31; Int overflow
        // wraps, which only changes the hash value.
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
        result = 31 * result + customUserAgent.hashCode()
        result = 31 * result + (if (isPlaybackRequiresUserAction) 1 else 0)
        return result
    }
}
