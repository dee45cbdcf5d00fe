package bridge

import kotlinx.coroutines.CoroutineScope
import publisher.NativePublisher

/**
 * NativePublisher calls go to publisher; coroutines launched here run in scope's context.
 */
class ScopedPublisher(private val publisher: NativePublisher,
                      private val scope:CoroutineScope):NativePublisher by publisher,CoroutineScope by scope,LifecycleEventDispatcher {

    // Forwards the lifecycle event to the publisher as an "onLifecycleEvent" event
    override fun dispatchLifecycleEvent(event: String) {
        val map = mapOf(Pair("event",event))
        sendEvent("onLifecycleEvent",map)
    }

}
