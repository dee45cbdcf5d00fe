package app.presentation

import app.javascript.JsEngine
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference

class PresentationRegistry(private val jsEngine: JsEngine, private val coroutineScope: CoroutineScope) : ViewModelRegistry {
    /**
     * Values are weak references, so registered view models can still be garbage-collected.
     */
    private val viewModels = LinkedHashMap<String, WeakReference<ViewModel>>()
}
