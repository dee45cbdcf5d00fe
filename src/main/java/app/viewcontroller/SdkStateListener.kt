package app.viewcontroller

/**
 * Screens that follow the SDK's state: a disabled SDK finishes them, and its messages are shown.
 */
interface SdkStateListener {
    suspend fun onStateChanged(enabled: Boolean)
    suspend fun onMessage(message: String?)
    fun finishActivity()

    /**
     * The SDK is initialized again: the screen closes.
     */
    fun cleanup() = finishActivity()
}
