/*
 * Starts SDK initialization through the given HyprMXIf, wrapping the caller's lambda in a
 * CallbackInitListener so the result arrives by callback.
 */
package app.controller

import android.content.Context
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult

internal object HyprMXInitializer {
    fun initialize(
        hyprMXInterface: HyprMXIf,
        context: Context,
        distributorId: String,
        listener: (InitResult) -> Unit
    ) {
        // The outcome is reported only through the wrapped listener; this method itself returns
        // nothing.
        hyprMXInterface.initialize(
            context,
            distributorId,
            CallbackInitListener(listener)
        )
    }

    /**
     * Delegates unchanged to initialize, so both entry points behave identically.
     */
    fun initializeAlias(
        hyprMXInterface: HyprMXIf,
        context: Context,
        distributorId: String,
        listener: (InitResult) -> Unit
    ) {
        initialize(hyprMXInterface, context, distributorId, listener)
    }
}
