package bridge

/**
 * Tells the JS core's view model of an ad screen's lifecycle events (onCreate, onStop, onDestroy...).
 */
interface LifecycleEventDispatcher {
    fun dispatchLifecycleEvent(event: String)
}
