package app.presentation

import app.javascript.JsEngine
import kotlinx.coroutines.CoroutineScope
import overlay.session.OverlayPresenter

class PresentationRegistry(val jsEngine: JsEngine, val coroutineScope: CoroutineScope) {
    /**
     * The in-app browsers' presenters by view model id, kept until their activity takes them.
     */
    val viewModels = LinkedHashMap<String, OverlayPresenter>()
}
