/*
 * Builds an SdkConfigurator by passing the JS engine, client error controller and network
 * controller straight to its constructor.
 */
package app.device

import app.javascript.JsEngine
import app.network.NetworkController

object ControllerFactory {
    fun createSdkConfigurator(
        jsEngine: JsEngine,
        clientErrorController: ClientErrorController,
        networkController: NetworkController
    ): SdkConfigurator {
        return SdkConfigurator(jsEngine, clientErrorController, networkController)
    }
}
