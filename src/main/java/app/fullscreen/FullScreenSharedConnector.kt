package app.fullscreen

import app.media.PermissionResult
import overlay.session.ImageCaptureInterface

/**
 * What the offer viewer tells the ad's JavaScript view model, and the reward and dismiss flags it
 * reads back from it.
 */
interface FullScreenSharedConnector : ImageCaptureInterface {
    fun setNativeObject(nativeObject: Any)
    fun setVisible(visible: Boolean)
    fun onSizeChanged(width: Int, height: Int)
    fun onExitPressed()
    fun onCloseClicked()
    fun onCountdownFinished()
    fun onPlatformBrowserShown()
    fun sendPermissionResponse(responses: List<PermissionResult>, permissionRequestCode: Int)
    fun canReward(): Boolean
    fun isDismissed(): Boolean
    fun release()
    fun close()
    fun destroy()
}
