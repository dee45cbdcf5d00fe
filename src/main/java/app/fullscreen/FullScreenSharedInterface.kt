/*
 * Declares the suspend methods the viewer implements for presenter commands. The countdown,
 * navigation-button and web traffic ones have empty default bodies, so a viewer overrides them
 * only where they apply.
 */
package app.fullscreen

/**
 * The offer viewer's side of the JS presenter commands (PresenterBridge forwards them here). The
 * web traffic commands do nothing on other ads.
 */
interface FullScreenSharedInterface {
    /**
     * Has no default body, like every method from showToast on, so each implementation must
     * provide these.
     */
    suspend fun permissionRequest(permissions: String, requestCode: Int)
    /**
     * An empty default returns at once without suspending.
     */
    suspend fun pauseCountDownTimer() {}
    suspend fun resumeCountDownTimer() {}
    suspend fun startCountDownTimer(startValue: Int) {}
    suspend fun showNextButton() {}
    suspend fun showFinishButton() {}
    suspend fun setBackButtonEnabled(enabled: Boolean) {}
    suspend fun setForwardButtonEnabled(enabled: Boolean) {}
    suspend fun loadWebTrafficPage(url: String, pageIndex: Int, logoImage: String?) {}
    suspend fun showWebTrafficHeader(pageCount: Int) {}
    suspend fun showToast(messageId: Int)
    suspend fun showErrorDialog(message: String)
    suspend fun setClosable(closable: Boolean)
    suspend fun showPlatformBrowser(url: String)
    suspend fun showHyprMXBrowser(viewModelIdentifier: String)
    suspend fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String)
    suspend fun reportPowerState()
    suspend fun captureImage()
    suspend fun showCancelDialog(message: String, exitButton: String, continueButton: String)
    suspend fun openShareSheet(data: String)
    suspend fun loadThankYouPage(url: String)
    suspend fun showDialog(jsonConfiguration: String)
    suspend fun openOutsideApplication(url: String)
}
