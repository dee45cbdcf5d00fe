package app.presentation

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls on "HYPRPresentationListener" to show a screen.
 */
interface ShowCallbacks {
    @RetainMethodSignature
    fun showNoAd(uiComponentsString: String)

    @RetainMethodSignature
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String)

    @RetainMethodSignature
    fun onDisplayAd(viewModelId: String, viewType: String, offerJson: String)
}
