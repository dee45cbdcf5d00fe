/*
 * Turns each PresenterApi call into a coroutine launched in the given scope, so every method
 * returns at once and the work is cancelled with that scope. Most calls build an action object
 * around this holder and run its execute. storePicture and webViewLoadStarted first check that the
 * presenter is still alive. The presenter is held weakly, so this holder never keeps it in memory.
 */
package overlay.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

class ActionHolder(presenter: BrowserPresenter, val scope: CoroutineScope): PresenterApi, CoroutineScope {
    /**
     * get() returns null once the presenter has been collected, and the dependent work is then
     * skipped.
     */
    val stateRef = WeakReference(presenter)

    /**
     * Delegating to scope makes each launch below use that scope's Job and dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun closeBrowser() {
        launch {
            DispatchCloseTask(this@ActionHolder)()
        }
    }

    override fun captureImage() {
        launch {
            DispatchImageChooserTask(this@ActionHolder)()
        }
    }

    override fun createCalendarEvent(data: String) {
        launch {
            DispatchCalendarEventAction(this@ActionHolder,data)()
        }
    }

    override fun openOutsideApplication(url: String) {
        launch {
            (stateRef.get() as OverlayPresenter?)?.let {
                withContext(Dispatchers.Main) { it.holder?.bridge?.openOutsideApplication(url) }
            }
        }
    }

    override fun openShareSheet(data: String) {
        launch {
            DispatchShareSheetAction(this@ActionHolder,data)()
        }
    }

    override fun permissionRequest(permissions: String, requestCode: Int) {
        launch {
            DispatchRequestPermissionsAction(this@ActionHolder,permissions, requestCode)()
        }
    }

    override fun storePicture(url: String) {
        launch {
            // The BrowserPresenter held here is cast to OverlayPresenter, and storePictureJob runs on the
            // Main dispatcher.
            stateRef.get()?.let { browserState ->
                withContext(Dispatchers.Main) {
                    (browserState as OverlayPresenter).storePictureJob(url)
                }
            }
        }
    }

    override fun showToast(messageId: Int) {
        launch {
            ToastCoroutine(this@ActionHolder, messageId)
        }
    }

    override fun setHeader(header: String) {
        launch {
            SetTitleCoroutine(this@ActionHolder,header)
        }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch {
            ForwardButtonCoroutine(this@ActionHolder,enabled)
        }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch {
            BackButtonCoroutine(this@ActionHolder,enabled)
        }
    }

    override fun displayError(message: String) {
        launch {
            DispatchDisplayErrorAction(this@ActionHolder,message)()
        }
    }

    override fun webViewLoadStarted(url: String) {
        launch {
            // The presenter is only checked for being alive; the action itself does not receive
            // it.
            stateRef.get()?.let {
                withContext(Dispatchers.Main) {
                    LogLoadStartedAction(url)()
                }
            }
        }
    }
}
