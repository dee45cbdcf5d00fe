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

class ActionHolder(presenter: InitState, val scope: CoroutineScope): PresenterApi, CoroutineScope {
    /**
     * get() returns null once the presenter has been collected, and the dependent work is then
     * skipped.
     */
    private val presenterRef = WeakReference(presenter)

    /**
     * Delegating to scope makes each launch below use that scope's Job and dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun closeBrowser() {
        launch {
            PendingDisplayTask(this@ActionHolder).execute()
        }
    }

    override fun captureImage() {
        launch {
            PendingActionsTask(this@ActionHolder).execute()
        }
    }

    override fun createCalendarEvent(data: String) {
        launch {
            DispatchCalendarEventAction(this@ActionHolder,data).execute()
        }
    }

    override fun openOutsideApplication(url: String) {
        launch {
            DispatchPermissionCheckAction(this@ActionHolder, url).execute()
        }
    }

    override fun openShareSheet(data: String) {
        launch {
            DispatchShareSheetAction(this@ActionHolder,data).execute()
        }
    }

    override fun permissionRequest(permissions: String, requestCode: Int) {
        launch {
            DispatchRequestPermissionsAction(this@ActionHolder,permissions, requestCode).execute()
        }
    }

    override fun storePicture(url: String) {
        launch {
            // The InitState held here is cast to OverlayPresenter, and storePictureJob runs on the
            // Main dispatcher.
            presenterRef.get()?.let { browserState ->
                withContext(Dispatchers.Main) {
                    (browserState as OverlayPresenter).storePictureJob(url)
                }
            }
        }
    }

    override fun showToast(messageId: Int) {
        launch {
            SetProgressCoroutine(this@ActionHolder, messageId).execute()
        }
    }

    override fun setHeader(header: String) {
        launch {
            SetTitleCoroutine(this@ActionHolder,header).execute()
        }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch {
            ApplyFlagCoroutine(this@ActionHolder,enabled).execute()
        }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch {
            ToggleFlagCoroutine(this@ActionHolder,enabled).execute()
        }
    }

    override fun displayError(message: String) {
        launch {
            DispatchDisplayErrorAction(this@ActionHolder,message).execute()
        }
    }

    override fun webViewLoadStarted(url: String) {
        launch {
            // The presenter is only checked for being alive; the action itself does not receive
            // it.
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    LogLoadStartedAction(url).execute()
                }
            }
        }
    }
}
