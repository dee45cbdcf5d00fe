package app.network

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * The JS core's HTTP: all its server traffic goes through "HYPRNativeNetworkController".
 */
interface JsNetworkController {
    /**
     * Sends the request in the background, then calls the script function [callback] with [id] and
     * {code, body} (code 0 when there was no answer).
     */
    @RetainMethodSignature
    fun request(id: String, url: String, body: String?, method: String, timeoutMs: Int, callback: String)
}
