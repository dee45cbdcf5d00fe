/*
 * Forwards each PresenterContract call to a weakly held PresenterView by starting a coroutine in
 * the supplied scope, so every method returns at once and the view's method runs later. Each
 * coroutine reads the weak reference when it runs, not when the call is made. If the view is
 * collected in between, the call is dropped without notice. Some calls switch to Dispatchers.Main
 * and pass the view to separate helper functions instead of calling it directly.
 */
package app.dispatch

import app.viewcontroller.*
import java.lang.ref.WeakReference
import kotlinx.coroutines.*
import kotlin.coroutines.CoroutineContext

internal class PresenterBridge(presenter: HyprMXBaseViewController, private val scope: CoroutineScope) : PresenterContract,
    CoroutineScope {

    // A weak reference is used here so that the view will not be prohibited from being garbage collected
    private val presenter: WeakReference<HyprMXBaseViewController> = WeakReference(presenter)

    /**
     * launch returns a Job, and .let { Unit } discards it so the expression body returns Unit, as
     * the interface requires. Callers therefore cannot join or cancel a single forwarded request.
     */
    override fun permissionRequest(
        permissions: String,
        requestCode: Int
    ) = scope.launch {
        // When get() yields null, ?. skips the call and the coroutine completes normally, with
        // nothing reported back.
        presenter.get()?.permissionRequest(permissions, requestCode)
    }.let { Unit }

    override fun pauseCountDownTimer() = scope.launch {
        presenter.get()?.pauseCountDownTimer()
    }.let { Unit }

    override fun resumeCountDownTimer() = scope.launch {
        presenter.get()?.resumeCountDownTimer()
    }.let { Unit }

    override fun showNextButton() = scope.launch {
        presenter.get()?.showNextButton()
    }.let { Unit }

    override fun setBackButtonEnabled(enabled: Boolean) = scope.launch {
        presenter.get()?.setBackButtonEnabled(enabled)
    }.let { Unit }

    override fun setForwardButtonEnabled(enabled: Boolean) = scope.launch {
        presenter.get()?.setForwardButtonEnabled(enabled)
    }.let { Unit }

    override fun showToast(messageId: Int) = scope.launch {
        presenter.get()?.showToast(messageId)
    }.let { Unit }

    override fun showErrorDialog(message: String) = scope.launch {
        presenter.get()?.showErrorDialog(message)
    }.let { Unit }

    override fun showFinishButton() = scope.launch {
        presenter.get()?.showFinishButton()
    }.let { Unit }

    override fun setClosable(closable: Boolean) = scope.launch {
        presenter.get()?.setClosable(closable)
    }.let { Unit }

    override fun loadWebTrafficPage(url: String, pageIndex: Int, logoImage: String?) {
        // The bare launch uses this class's coroutineContext, which is the scope's, so it behaves
        // like scope.launch; the block body already returns Unit, so no let is needed.
        launch {
            presenter.get()?.loadWebTrafficPage(url, pageIndex, logoImage)
        }
    }

    override fun showPlatformBrowser(url: String) = scope.launch {
        presenter.get()?.showPlatformBrowser(url)
    }.let { Unit }

    override fun showHyprMXBrowser(viewModelIdentifier: String) = scope.launch {
        presenter.get()?.showHyprMXBrowser(viewModelIdentifier)
    }.let { Unit }

    override fun showWebTrafficHeader(pageCount: Int) = scope.launch {
        presenter.get()?.showWebTrafficHeader(pageCount)
    }.let { Unit }

    override fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String) =
        scope.launch {
            presenter.get()?.setOrientationProperties(allowOrientationChange, forceOrientationChange)
        }.let { Unit }

    override fun skipThankYouPage(skip: Boolean) {
        launch {
            presenter.get()?.let {
            }
        }
    }

    override fun reportPowerState() = scope.launch {
        presenter.get()?.reportPowerState()
    }.let { Unit }

    override fun captureImage() = scope.launch {
        presenter.get()?.captureImage()
    }.let { Unit }

    override fun showCancelDialog(message: String, exitButton: String, continueButton: String) = scope.launch {
        presenter.get()?.showCancelDialog(message, exitButton, continueButton)
    }.let { Unit }

    override fun dismissOfferCancellationDialog() {
        launch {
            presenter.get()?.let {
                // withContext suspends this coroutine until the helper finishes on the main
                // thread, whatever dispatcher the scope uses. The view was taken from the
                // reference before the switch, so it stays strongly held until the helper returns.
                withContext(Dispatchers.Main) {
                    DismissCancelDialogCoroutine(it)()
                }
            }
        }
    }

    override fun hyprMXBrowserClosed() {
        launch {
            presenter.get()?.let {
                withContext(Dispatchers.Main) {
                    BrowserClosedCoroutine(it)()
                }
            }
        }
    }

    override fun storePicture(url: String) {
        launch {
            presenter.get()?.let {
                withContext(Dispatchers.Main) {
                    // The url reaches the helper unchanged, together with the view taken from the
                    // weak reference.
                    StorePictureCoroutine(it, url)(this)
                }
            }
        }
    }

    override fun createCalendarEvent(data: String) {
        launch {
            presenter.get()?.let {
                withContext(Dispatchers.Main) {
                    CalendarEventCoroutine(it, data)()
                }
            }
        }
    }

    override fun openShareSheet(data: String) = scope.launch {
        presenter.get()?.openShareSheet(data)
    }.let { Unit }

    override fun useCustomClose(useCustomClose: Boolean) {
        launch {
            presenter.get()?.let {
                withContext(Dispatchers.Main) {
                    CustomCloseButtonCoroutine(it, useCustomClose)(this)
                }
            }
        }
    }

    override fun startOMSession(args: String) {
        launch {
            presenter.get()?.let {
                // Unlike the neighbouring calls that pass the view to helpers, this one does not
                // switch to Dispatchers.Main, so it runs on the scope's own dispatcher.
                it.startOmSession(args)
            }
        }
    }

    override fun endOMSession() {
        launch {
            presenter.get()?.let {
                withContext(Dispatchers.Main) {
                    EndOmSessionCoroutine(it)()
                }
            }
        }
    }

    override fun loadThankYouPage(url: String) {
        launch {
            presenter.get()?.loadThankYouPage(url)
        }
    }

    override fun closeAdExperience() {
        launch {
            presenter.get()?.let {
                withContext(Dispatchers.Main) {
                    SessionCloseCoroutine(it)()
                }
            }
        }
    }

    override fun showDialog(jsonConfiguration: String) = scope.launch {
        presenter.get()?.showDialog(jsonConfiguration)
    }.let { Unit }

    /**
     * Each timer call is its own coroutine. Whether start, pause and resume reach the view in call
     * order depends on the scope's dispatcher, because nothing here orders them.
     */
    override fun startCountDownTimer(startValue: Int) {
        launch {
            presenter.get()?.startCountDownTimer(startValue)
        }
    }

    override fun openOutsideApplication(url: String) = scope.launch {
        presenter.get()?.openOutsideApplication(url)
    }.let { Unit }

    /**
     * Delegating to scope puts the bare launch calls under the same job as the scope.launch calls,
     * so cancelling scope cancels every pending forward, including those waiting in withContext.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
}
