/*
 * Declares the callbacks the JS core makes during initialization: a failure with an error string,
 * and a success carrying the placements JSON and its integer version. Further calls set up
 * measurement, logging, the sharing endpoint and a core JS download with a timeout in seconds.
 */
package app.initialization

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls on "HYPRInitListener" while it initializes.
 */
interface ControllerCallbacks {
    @RetainMethodSignature
    fun initializationFailed(error: String)

    @RetainMethodSignature
    fun initializationSuccessWithPlacements(placementsJsonString: String, placementsVersion: Int)

    @RetainMethodSignature
    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String)

    @RetainMethodSignature
    fun setEnableAllLogs(enabled: Boolean)

    @RetainMethodSignature
    fun setSharingEndpoint(sharingEndpoint: String)

    @RetainMethodSignature
    fun updateJavascript(url: String, version: Int, downloadTimeoutSeconds: Int)
}
