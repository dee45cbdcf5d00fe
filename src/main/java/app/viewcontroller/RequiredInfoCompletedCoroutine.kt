/*
 * Reports finished required-information entry to the JavaScript engine by calling the presentation
 * controller's completion function with the map serialized as a JSON object.
 */
package app.viewcontroller


import org.json.JSONObject

internal class RequiredInfoCompletedCoroutine(
    private val controller: RequiredInfoController,
    private val requiredInformation: Map<*, *>?
) {
    /**
     * The cast throws ClassCastException if the engine is not a JsEngineBridge.
     */
    suspend operator fun invoke() {
        controller.activityResultListener.jsEngine.evaluate(
            "HYPRPresentationController.requiredInfoPresentationCompletedWithParams(${JSONObject(
                requiredInformation
            )});"
        )
    }
}
