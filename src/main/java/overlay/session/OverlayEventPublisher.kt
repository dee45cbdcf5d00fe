/*
 * Adapts SharedOverlayInterface calls into named events on a wrapped EventPublisher, so the
 * overlay's actions and results reach the listening side by event name. Actions without parameters
 * send null arguments, and adId is the publisher's name.
 */
package overlay.session

import app.media.PermissionResult
import app.presentation.ViewModel
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class OverlayEventPublisher(private val eventPublisher: ViewModel): SharedOverlayInterface {
    override val adId: String
        get() = eventPublisher.identifier

    override fun imageCaptured(data: String?) {
        // A null url is sent as an empty string, so the "url" key is always present.
        eventPublisher.publishEvent("imageCaptured", mapOf("url" to (data ?: "")))
    }

    override fun attachNativeObject(nativeObject: Any) {
        // The native object must be a CoroutineScope; any other type makes the cast throw
        // ClassCastException.
        eventPublisher.setPresenter(nativeObject as CoroutineScope)
    }

    override fun backPressed() {
        eventPublisher.publishEvent("onBackButtonPressed", null)
    }

    override fun browserReady() {
        eventPublisher.publishEvent("onBrowserReady", null)
    }

    override fun close() {
        eventPublisher.publishEvent("onClose", null)
    }

    override fun sharePressed() {
        eventPublisher.publishEvent("onSharePressed", null)
    }

    override fun navigateBackPressed() {
        eventPublisher.publishEvent("onNavigateBackPressed", null)
    }

    override fun navigateForwardPressed() {
        eventPublisher.publishEvent("onNavigateForwardPressed", null)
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

        eventPublisher.publishEvent(
            "permissionResponse",
            mapOf(
                "permissions" to jsonResponses,
                "permissionId" to permissionRequestCode
            )
        )
    }

}
