/*
 * Adapts SharedOverlayInterface calls into named events on a wrapped EventPublisher, so the
 * overlay's actions and results reach the listening side by event name. Actions without parameters
 * send null arguments, and adId is the publisher's name.
 */
package overlay.session

import app.media.PermissionResult
import app.presentation.EventPublisher
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class OverlayEventPublisher(private val eventPublisher: EventPublisher): SharedOverlayInterface {
    override val adId: String
        get() = eventPublisher.name

    override fun imageCaptured(data: String?) {
        // A null url is sent as an empty string, so the "url" key is always present.
        eventPublisher.sendEvent(eventType = "imageCaptured", mapOf("url" to (data ?: "")))
    }

    override fun attachNativeObject(nativeObject: Any) {
        // The native object must be a CoroutineScope; any other type makes the cast throw
        // ClassCastException.
        eventPublisher.addNativeObject(nativeObject = nativeObject as CoroutineScope)
    }

    override fun backPressed() {
        eventPublisher.sendEvent(eventType = "onBackButtonPressed", arguments = null)
    }

    override fun browserReady() {
        eventPublisher.sendEvent(eventType = "onBrowserReady", arguments = null)
    }

    override fun close() {
        eventPublisher.sendEvent(eventType = "onClose", arguments = null)
    }

    override fun sharePressed() {
        eventPublisher.sendEvent(eventType = "onSharePressed", arguments = null)
    }

    override fun navigateBackPressed() {
        eventPublisher.sendEvent(eventType = "onNavigateBackPressed", arguments = null)
    }

    override fun navigateForwardPressed() {
        eventPublisher.sendEvent(eventType = "onNavigateForwardPressed", arguments = null)
    }

    override fun destroy() {
        eventPublisher.destroy()
    }

    override fun sendPermissionResponse(responses: ArrayList<PermissionResult>, permissionRequestCode: Int) {
        HyprMXLog.d("permissionResponse - $permissionRequestCode")
        // Each result becomes one JSONObject, so two results give a list of two objects, each with
        // "permission" and "granted", sent with the request code under "permissionId".
        val jsonResponses = responses.map { response ->
            JSONObject()
                .put("permission", response.permission)
                .put("granted", response.granted)
        }

        eventPublisher.sendEvent(
            eventType = "permissionResponse",
            arguments = mapOf(
                "permissions" to jsonResponses,
                "permissionId" to permissionRequestCode
            )
        )
    }

}
