/*
 * Turns each viewer callback into a named event published to the JS view model, packing arguments
 * into maps, and answers the reward and dismiss questions by reading view model properties.
 */
package app.dispatch

import app.fullscreen.FullScreenSharedConnector
import app.media.PermissionResult
import app.presentation.ViewModel
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Sends the offer viewer's events to the ad's JavaScript view model and reads its flags.
 */
class ViewModelDispatcher(private val viewModel: ViewModel) : FullScreenSharedConnector {

    override fun setNativeObject(nativeObject: Any) {
        // The cast throws ClassCastException when the object is not a CoroutineScope.
        viewModel.setPresenter(nativeObject as CoroutineScope)
    }

    override fun setVisible(visible: Boolean) {
        viewModel.publishEvent("containerVisibleChange", mapOf("visible" to visible))
    }

    override fun onSizeChanged(width: Int, height: Int) {
        viewModel.publishEvent("containerSizeChange", mapOf("width" to width, "height" to height))
    }

    override fun onExitPressed() {
        viewModel.publishEvent("onExitPressed", null)
    }

    override fun onCloseClicked() {
        viewModel.publishEvent("onCloseClicked", null)
    }

    override fun onCountdownFinished() {
        viewModel.publishEvent("onCountdownFinished", null)
    }

    override fun onPlatformBrowserShown() {
        viewModel.publishEvent("onPlatformBrowserShown", null)
    }

    override fun imageCaptured(data: String?) {
        // A null capture goes out as an empty url string, never as null.
        viewModel.publishEvent("imageCaptured", mapOf("url" to (data ?: "")))
    }

    override fun sendPermissionResponse(responses: List<PermissionResult>, permissionRequestCode: Int) {
        // Each result becomes its own JSON object with permission and granted keys, and the list
        // of them goes out with the request code in one event.
        val jsonResponses = responses.map { JSONObject().put("permission", it.permission).put("granted", it.granted) }
        viewModel.publishEvent("permissionResponse", mapOf("permissions" to jsonResponses, "permissionId" to permissionRequestCode))
    }

    /**
     * Only a Boolean true counts: a missing property, null or the string "true" all give false.
     */
    override fun canReward(): Boolean = viewModel.getProperty("canReward") == true

    override fun isDismissed(): Boolean = viewModel.getProperty("isDismissed") == true

    // The back button of the offer viewer.
    override fun release() {
        viewModel.publishEvent("onBackPressed", null)
    }

    override fun close() {
        viewModel.publishEvent("onClose", null)
    }

    override fun destroy() {
        // Ends the view model itself rather than publishing an event, unlike the other callbacks
        // here.
        viewModel.destroy()
    }
}
