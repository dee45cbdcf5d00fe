package local.storage

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the JS core calls on "HYPRSharedDataController" to read and watch the app's preferences.
 */
interface SharedValueBridge {
    @RetainMethodSignature
    fun getSharedValue(key: String): String

    @RetainMethodSignature
    fun monitorSharedValue(listener: String, key: String)
}
