/*
 * Keeps the registry of named placements and registers itself with a JavaScript engine as the
 * object that script calls for impression, cleared and expiry events. updatePlacements merges a
 * JSON placement list into the registry. The event handlers look up or create placements on the
 * main scope and notify their stored listeners, and loadPlacement asks the script controller to
 * load an ad.
 */
package app.placement

import app.javascript.DefaultJsEngine
import app.javascript.JsEngine
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class PlacementManager(

    val jsEngine: JsEngine
) : CoroutineScope by MainScope(), AdEventListener {

    /**
     * Insertion-ordered; names are matched by linear search, and nothing here removes entries.
     */
    val placements = LinkedHashSet<PlacementImpl>()

    init {
        jsEngine.addJavascriptInterface("HYPRPlacementListener", this)
    }

    fun updatePlacements(placementsJsonString: String, placementDelegator: PlacementDelegate) {

        // Every element is turned into a new placement before any merging starts, so one unknown
        // type throws and leaves the registry untouched.
        val jsonArray = JSONArray(placementsJsonString)
        (0 until jsonArray.length())
            .map { index ->
                val jsonString = jsonArray.get(index).toString()
                val jsonObject = JSONObject(jsonString)
                val type = jsonObject.optString("type")
                val name = jsonObject.optString("name")
                // Type matching ignores case, so "invalid" maps to PlacementType.INVALID; a
                // missing type becomes an empty string, which matches no enum name and throws.
                PlacementType.values().firstOrNull { it.name.equals(type, ignoreCase = true)} ?.let {
                    PlacementImpl(placementDelegator, it, name, scope = MainScope())
                } ?: throw IllegalArgumentException("Invalid PlacementImpl Type.")
            }
            .toSet()
            .forEach { newPlacement ->
                val existingPlacement = placements.firstOrNull { it.name == newPlacement.name }
                // An existing object keeps its listeners and scope and takes only the new type and
                // delegate. If the array repeats a name, the first entry is added and later ones
                // overwrite its type.
                if (existingPlacement != null) {
                    existingPlacement.type = newPlacement.type
                    existingPlacement.delegate = placementDelegator
                } else {
                    placements += newPlacement
                }
            }
    }

    @RetainMethodSignature
    override fun adImpression(placementName: String) {
        // Script callbacks move onto the main scope before they touch the registry or listeners.
        launch {
            HyprMXLog.d("onAdImpression - $placementName")
            getOrCreatePlacement(placementName)
                .let { placement ->
                    placement.showListener?.onAdImpression(placement)
                }
        }
    }

    @RetainMethodSignature
    override fun onAdCleared(placementName: String) {
        launch {
            HyprMXLog.d("onAdCleared - $placementName")
            // Only makes sure a placement by that name exists.
            getOrCreatePlacement(placementName)
        }
    }

    @RetainMethodSignature
    override fun onAdExpired(placementName: String) {
        launch {
            HyprMXLog.d("onAdExpired - $placementName")
            getOrCreatePlacement(placementName)
                .let { placement ->
                    placement.expiryListener?.onAdExpired(placement)
                }
        }
    }

    /**
     * Unknown names yield a stored INVALID placement with a no-op delegate, so a later
     * updatePlacements with that name upgrades the same object in place.
     */
    fun getOrCreatePlacement(placementName: String): PlacementImpl {
        return placements
            .firstOrNull { it.name == placementName }
            ?:
            // Returns a non-null but empty PlacementImpl instance.
            PlacementImpl(
                name = placementName,
                placementDelegate = NoOpPlacementDelegate(),
                type = PlacementType.INVALID,
                scope = MainScope()
            )
            .also { placement ->
                placements += placement
            }
    }

    /**
     * A bid response, when given, is handed on as the second argument.
     */
    suspend fun loadPlacement(placementName: String, bidResponse: String? = null): Boolean {
        // For name top and bid abc this builds ['top', "abc"]; with no bid it is ['top'].
        val args = "['$placementName'${bidResponse?.let { ", " + JSONObject.quote(it) } ?: ""}]"
        // Requires the engine to be a DefaultJsEngine, else the cast throws; a result that is not
        // a Boolean, including null, becomes false.
        val result = (jsEngine as DefaultJsEngine)
            .caller
            .callFunction("loadAd", "HYPRPlacementController", args) as? Boolean
            ?: false
        return result
    }
}
