/*
 * Suspending task that asks the module's activity result listener to dismiss the ad, passing the
 * reward flag.
 */
package app.viewcontroller

import kotlinx.coroutines.CoroutineScope

class ActivityResultDispatchCoroutine(
    private val module: ViewControllerScope,
    private val didRewardUser: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        module.activityResultListener.dismissAd(didRewardUser)
    }
}
