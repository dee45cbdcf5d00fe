/*
 * Exposes the JS engine and serves as the given coroutine scope by delegation.
 */
package app.consent

import app.javascript.JsEngine
import kotlinx.coroutines.CoroutineScope

class ConsentControllerImpl(
    override val jsEngine: JsEngine,
    scope: CoroutineScope
) : ConsentController, CoroutineScope by scope
