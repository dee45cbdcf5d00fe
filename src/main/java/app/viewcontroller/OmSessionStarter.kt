/*
 * Starts at most one measurement session per ad container, on the controller's current web view.
 * Nothing happens when there is no container or when the container already holds a session.
 */
package app.viewcontroller

import app.om.OmAdSession

import com.hyprmx.android.sdk.utility.HyprMXLog

import org.json.JSONException

internal fun HyprMXBaseViewController.startOmSession(jsMobileOMSDKAdSession: String) {
    HyprMXLog.d("startOMSession")
    this.adContainer?.let { container ->
        val webView = webView.webView
        if (container.omSession != null) {
            HyprMXLog.d("Existing Ad Session already exists.")
        } else {
            try {
                // The session is stored on the container before start runs, so later calls see it
                // as existing.
                OmAdSession(container.context, jsMobileOMSDKAdSession)
                    .also { container.omSession = it }
                    .start(webView)
            } catch (e: JSONException) {
                HyprMXLog.d("Error starting js om ad session - ${e.localizedMessage}")
            }
        }
    }
}
