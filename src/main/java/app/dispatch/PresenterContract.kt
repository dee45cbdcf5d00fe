/*
 * Lists the commands the ad's JS view model invokes on the native presenter object, each marked
 * RetainMethodSignature. The JS side calls them by name, so a rename or a parameter change must be
 * matched there.
 */
package app.dispatch

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * The JS native object behind an offer: the commands the ad's view model sends to the viewer.
 */
interface PresenterContract {
    /**
     * These are plain calls, unlike the suspend methods of FullScreenSharedInterface, so reaching
     * the viewer's versions needs a coroutine started in between.
     */
    @RetainMethodSignature fun permissionRequest(permissions: String, requestCode: Int)
    @RetainMethodSignature fun pauseCountDownTimer()
    @RetainMethodSignature fun resumeCountDownTimer()
    @RetainMethodSignature fun showNextButton()
    @RetainMethodSignature fun setBackButtonEnabled(enabled: Boolean)
    @RetainMethodSignature fun setForwardButtonEnabled(enabled: Boolean)
    @RetainMethodSignature fun showToast(messageId: Int)
    @RetainMethodSignature fun showErrorDialog(message: String)
    @RetainMethodSignature fun showFinishButton()
    @RetainMethodSignature fun setClosable(closable: Boolean)
    @RetainMethodSignature fun loadWebTrafficPage(url: String, pageIndex: Int, logoImage: String?)
    @RetainMethodSignature fun showPlatformBrowser(url: String)
    /**
     * Takes a view model identifier, whereas showPlatformBrowser takes a URL.
     */
    @RetainMethodSignature fun showHyprMXBrowser(viewModelIdentifier: String)
    @RetainMethodSignature fun showWebTrafficHeader(pageCount: Int)
    /**
     * The forced orientation arrives as a string, not a flag.
     */
    @RetainMethodSignature fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String)
    /**
     * Nine commands here have no counterpart in FullScreenSharedInterface, among them this one,
     * storePicture, createCalendarEvent, the OM session pair and closeAdExperience.
     */
    @RetainMethodSignature fun skipThankYouPage(skip: Boolean)
    @RetainMethodSignature fun reportPowerState()
    @RetainMethodSignature fun captureImage()
    @RetainMethodSignature fun showCancelDialog(message: String, exitButton: String, continueButton: String)
    @RetainMethodSignature fun dismissOfferCancellationDialog()
    @RetainMethodSignature fun hyprMXBrowserClosed()
    @RetainMethodSignature fun storePicture(url: String)
    @RetainMethodSignature fun createCalendarEvent(data: String)
    @RetainMethodSignature fun openShareSheet(data: String)
    @RetainMethodSignature fun useCustomClose(useCustomClose: Boolean)
    @RetainMethodSignature fun startOMSession(args: String)
    @RetainMethodSignature fun endOMSession()
    @RetainMethodSignature fun loadThankYouPage(url: String)
    @RetainMethodSignature fun closeAdExperience()
    @RetainMethodSignature fun showDialog(jsonConfiguration: String)
    @RetainMethodSignature fun startCountDownTimer(startValue: Int)
    @RetainMethodSignature fun openOutsideApplication(url: String)
}
