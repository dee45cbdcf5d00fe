/*
 * Builds ViewModel wrappers that all remove their script-side model through
 * ViewModelController.removeViewModel on destroy. The first two functions wrap a known id, while
 * the banner variant asks the script controller to bind a model for a placement and uses the id it
 * returns.
 */
package app.presentation

import app.javascript.JsEngine

object ViewModelFactory {

    @JvmStatic
    fun wrapViewModel(jsEngine: JsEngine, viewModelIdentifier: String): ViewModel {
        return ViewModel(jsEngine, viewModelIdentifier, "ViewModelController.removeViewModel")
    }

    @JvmStatic
    fun attachViewModel(jsEngine: JsEngine, viewModelIdentifier: String): ViewModel {
        return ViewModel(jsEngine, viewModelIdentifier, "ViewModelController.removeViewModel")
    }

    @JvmStatic
    fun bindBannerViewModel(jsEngine: JsEngine, placementName: String): ViewModel {
        val script = "HYPRPresentationController.bindBannerViewModel(\'$placementName\');"
        // A null result from the script gives an empty id.
        val viewModelIdentifier = jsEngine.evaluate(script) as String? ?: ""
        return ViewModel(jsEngine, viewModelIdentifier, "ViewModelController.removeViewModel")
    }
}
