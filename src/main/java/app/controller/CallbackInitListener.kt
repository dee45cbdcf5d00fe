/*
 * Adapts a plain Kotlin lambda to the SDK's initialization listener interface, passing each
 * InitResult through unchanged.
 */
package app.controller

import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult

internal class CallbackInitListener(
    private val listener: (InitResult) -> Unit) : HyprMXIf.HyprMXInitializationListener {
    override fun onInitialized(result: InitResult) = listener(result)
}
