package app.device

import app.jsengine.JsEngine
import app.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXProperties

internal class SdkConfigurator(
    jsEngine: JsEngine,
    private val clientErrorController: ClientErrorController,
    networkController: NetworkController
) : ClientConfigurator {

    /**
     * Read once at construction, so later changes to HyprMXProperties.baseUrl are not picked up.
     */
    private val baseUrl = HyprMXProperties.baseUrl
}
