package app.presentation

import kotlinx.coroutines.CoroutineScope

/**
 * A native handle on one of the JS core's view models.
 */
interface ViewModelApi {
    var identifier: String

    fun getProperty(property: String): Any?

    fun publishEvent(eventName: String, data: Map<String, Any?>? = null): Any?

    fun setPresenter(nativeObject: CoroutineScope)

    fun setWebViewPresenter(nativeObject: Any)

    fun destroy()
}
