package preload.cache

/**
 * The preload controller's side toward the JS core.
 */
interface PreloadControllerSharedInterface {
    fun sendToCacheListener(obj: Any)

    fun notifyInstanceRemoved(viewModelIdentifier: String)
}
