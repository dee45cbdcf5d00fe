/*
 * Builds an SdkController from the application context, runs its initialization and records the
 * outcome in the owning HyprMXSdk's core field. Ready and default states both report success,
 * while an error state clears core and throws, so callers see either a successful InitResult or an
 * exception.
 */
package app.controller

import android.content.Context
import com.hyprmx.android.sdk.core.InitResult
import errors.InitializationFailedException

internal class InitializeJob(
    private val owner: HyprMXSdk,
    private val context: Context,
    private val distributorId: String
) {
    suspend fun run(): InitResult? {
        val applicationContext = context.applicationContext
        owner.core = SdkController(applicationContext, distributorId)

        // If core reads back as null, run returns null without initializing.
        val controller = owner.core ?: return null

        return when (val state = controller.initialize(null)) {
            is ReadyState -> {
                // A ready state may carry a different controller than the one built here, and that
                // controller becomes core; the one built here is closed.
                owner.core = state.hyprMXController
                controller.appModule.jsEngine.close()
                InitResult(true)
            }
            is DefaultInitState -> {
                owner.core = controller
                InitResult(true)
            }
            is ErrorInitState -> {
                owner.core = null
                // Core is cleared before throwing, so a failed attempt leaves no controller
                // installed.
                throw InitializationFailedException()
            }
        }
    }
}
