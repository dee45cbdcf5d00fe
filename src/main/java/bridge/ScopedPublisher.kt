package bridge

import kotlinx.coroutines.CoroutineScope
import app.presentation.ViewModelApi

/**
 * ViewModelApi calls go to publisher; coroutines launched here run in scope's context.
 */
class ScopedPublisher(private val publisher: ViewModelApi,
                      private val scope:CoroutineScope):ViewModelApi by publisher,CoroutineScope by scope,LifecycleEventDispatcher {

    // Forwards the lifecycle event to the publisher as an "onLifecycleEvent" event
    override fun dispatchLifecycleEvent(event: String) {
        val map = mapOf(Pair("event",event))
        publishEvent("onLifecycleEvent",map)
    }

}
