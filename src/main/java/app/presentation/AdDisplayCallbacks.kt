package app.presentation

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls on "HYPRPresentationListener" when an ad cannot be shown.
 */
interface AdDisplayCallbacks {
    @RetainMethodSignature
    fun adDisplayError(placementName: String, errorMsg: String)
}
