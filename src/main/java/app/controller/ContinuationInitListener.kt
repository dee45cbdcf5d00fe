/*
 * Bridges the SDK's callback-based initialization to coroutines by resuming a suspended
 * continuation with the InitResult.
 */
package app.controller

import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationInitListener(
    private val continuation: Continuation<InitResult>
) : HyprMXIf.HyprMXInitializationListener {
    override fun onInitialized(result: InitResult) {
        continuation.resume(result)
    }
}
