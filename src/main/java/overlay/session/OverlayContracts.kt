/*
 * The interfaces that join the in-app browser: what the JS core calls on it (PresenterApi), what
 * it tells the JS core (SharedOverlayInterface), its presenter and activity (BrowserPresenter,
 * BrowserActivity), and the overlay bridge behind a view controller (NativeBridge).
 */
package overlay.session

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.media.PermissionResult
import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * The JS core's commands to an open in-app browser.
 */
interface PresenterApi {
    @RetainMethodSignature fun closeBrowser()
    @RetainMethodSignature fun captureImage()
    @RetainMethodSignature fun createCalendarEvent(data: String)
    @RetainMethodSignature fun openOutsideApplication(url: String)
    @RetainMethodSignature fun openShareSheet(data: String)
    @RetainMethodSignature fun permissionRequest(permissions: String, requestCode: Int)
    @RetainMethodSignature fun storePicture(url: String)
    @RetainMethodSignature fun showToast(messageId: Int)
    @RetainMethodSignature fun setHeader(header: String)
    @RetainMethodSignature fun setForwardButtonEnabled(enabled: Boolean)
    @RetainMethodSignature fun setBackButtonEnabled(enabled: Boolean)
    @RetainMethodSignature fun displayError(message: String)
    @RetainMethodSignature fun webViewLoadStarted(url: String)
}

/**
 * Receives a picked image, or null when none was picked.
 */
interface ImageCaptureInterface {
    fun imageCaptured(data: String?)
}

/**
 * What the in-app browser tells the JS view model behind it.
 */
interface SharedOverlayInterface : ImageCaptureInterface {
    val adId: String
    fun attachNativeObject(nativeObject: Any)
    fun backPressed()
    fun browserReady()
    fun close()
    fun sharePressed()
    fun navigateBackPressed()
    fun navigateForwardPressed()
    fun destroy()
    fun sendPermissionResponse(responses: ArrayList<PermissionResult>, permissionRequestCode: Int)
}

/**
 * The browser presenter as its activity drives it.
 */
interface BrowserPresenter {
    fun onClose()
    fun onDismiss()
    fun onFinish()
    fun onStop()
    fun onPermissionResult(permissionResults: ArrayList<String>, requestCode: Int)
    fun releaseActivity()
}

/**
 * The activity a browser presenter shows in.
 */
interface BrowserActivity {
    fun finish()
    fun createCalendarEvent(data: String)
    fun openShareSheet(data: String)
}

/**
 * Opens the image chooser and turns its result into imageCaptured.
 */
interface ActivityResultHandler {
    fun launchImageChooser(activity: AppCompatActivity)
    suspend fun processActivityResult(context: Context?, requestCode: Int, resultCode: Int, data: Intent?, callback: ImageCaptureInterface)
}

/**
 * What a view controller's overlay does outside its own web view.
 */
interface NativeBridge {
    fun showHyprMXBrowser(viewModelIdentifier: String)
    fun showPlatformBrowser(url: String)
    fun showToast(messageId: Int)
    suspend fun saveImage(imageUri: String)
    fun hyprMXBrowserClosed()
    fun createCalendarEvent(data: String)
    fun openOutsideApplication(url: String)
    fun openShareSheet(data: String)
    fun resetOverlayState()
    fun storePicture(url: String)
}

/**
 * Told how the overlay's requests went.
 */
interface OverlayListener {
    fun notifySuccess()
    fun notifyOpened()
    fun notifyClosed()
    fun notifyGranted()
}

/**
 * The way back from a browser presenter to the bridge that opened it.
 */
class BridgeHolder(val bridge: NativeOverlayBridge)
