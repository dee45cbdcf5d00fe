/*
 * Connects the JavaScript engine to the native ad display. At construction it registers itself
 * under a fixed interface name so scripts can call its annotated methods. It forwards those ad
 * lifecycle callbacks to the presentation delegator on coroutines in its own scope. It also turns
 * a display request's offer JSON into an ad model. A parsed ad becomes a presenter stored in the
 * shared ViewControllerState before the offer viewer activity starts. A parse failure is reported
 * and leads to dismissAd, which clears that shared state and tells the script side whether the
 * user was rewarded.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import app.controller.ApplicationModule
import app.controller.SdkController
import app.controller.ShowFullscreenAdJob
import app.placement.PlacementImpl
import app.device.ClientErrorController
import app.dispatch.ViewModelDispatcher
import app.footer.FooterParser
import app.javascript.JsEngine
import app.media.AdParseResult
import app.media.HyprMXErrorType
import app.media.ParseFailure
import app.media.ParseSuccess
import app.media.getStringOrNull
import app.model.AdContent
import app.model.MraidAd
import app.model.Orientation
import app.model.WebTrafficAd
import app.viewcontroller.ViewControllerState
import app.webtraffic.WebTrafficHeaderParser
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.annotation.RetainMethodSignature
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.safedk.android.utils.Logger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

class PresentationController(
    internal val applicationModule: ApplicationModule,
    internal val clientErrorController: ClientErrorController,
    internal val context: Context,
    override val jsEngine: JsEngine,
    internal val presentationDelegator: PresentationDelegator,
    scope: CoroutineScope
) : AdCallbacks, ShowCallbacks, AdDisplayCallbacks, ActivityResultListener, PresentationDelegate, CoroutineScope {

    /**
     * Runs on the given scope's context, so jobs launched here are cancelled with that scope, and
     * adds a name to tell these coroutines apart when debugging.
     */
    override val coroutineContext: CoroutineContext =
        scope.coroutineContext + CoroutineName("DefaultPresentationController")

    init {
        // Registration happens once per instance; scripts reach the methods marked to keep their
        // signatures through this name.
        jsEngine.addJavascriptInterface("HYPRPresentationListener", this)
    }

    override fun dismissAd(didRewardUser: Boolean) {
        // The shared presentation, controller and view model are cleared before the script is
        // told, so no native reference to the dismissed ad remains when the JavaScript side
        // reacts.
        ViewControllerState.presentation = null
        ViewControllerState.controller = null
        ViewControllerState.viewModel = null

        // Call HYPRPresentationController.adDismissed passing whether or not the user received a reward
        val adDismissed = "HYPRPresentationController.adDismissed($didRewardUser);"
        jsEngine.evaluate(adDismissed)
    }

    @RetainMethodSignature
    override fun adCanceled(placementName: String) {
        // Each callback from script is handed to a coroutine rather than run in place, so the
        // delegator is called in this controller's scope and the script's call returns without
        // waiting for it.
        launch {
            presentationDelegator.adDismissed(placementName)
        }
    }

    @RetainMethodSignature
    override fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            // The delegator takes the message before the placement name, the reverse of this
            // method's parameter order.
            presentationDelegator.adDisplayError(errorMsg, placementName)
        }
    }

    @RetainMethodSignature
    override fun adFinished(placementName: String) {
        launch {
            presentationDelegator.adFinished(placementName)
        }
    }

    @RetainMethodSignature
    override fun adRewarded(placementName: String, rewardText: String, amount: Int) {
        launch {
            presentationDelegator.adRewarded(placementName, rewardText, amount)
        }
    }

    @RetainMethodSignature
    override fun adStarted(placementName: String) {
        launch {
            presentationDelegator.adStarted(placementName)
        }
    }

    @RetainMethodSignature
    override fun showNoAd(uiComponentsString: String) {
        launch {
            presentationDelegator.showNoAd(uiComponentsString)
        }
    }

    @RetainMethodSignature
    override fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            presentationDelegator.showRequiredInfo(requiredInfoString, uiComponentsString)
        }
    }

    override fun showAd(placement: PlacementImpl) {
        // The delegator must be the SDK controller for this cast to hold, since the show job is
        // built from it.
        ShowFullscreenAdJob(presentationDelegator as SdkController, placement).run()
    }

    @RetainMethodSignature
    override fun onDisplayAd(
        viewModelId: String,
        viewType: String,
        offerJson: String
    ) {
        // Both the success and failure paths produce an AdParseResult, so the code after the try
        // decides between showing and dismissing in one place.
        val parseResult: AdParseResult = try {
            val jsonObject = JSONObject(offerJson)
            // The type key is required: if it is missing, getString throws JSONException and
            // parsing ends in a failure.
            val type = jsonObject.getString("type")
            val allowedOrientationString = jsonObject.optString("allowed_orientation", "")
            // Any allowed_orientation other than exactly portrait or landscape, including a
            // missing key, means ANY; for example, "Portrait" with a capital letter also gives
            // ANY.
            val allowedOrientation = when (allowedOrientationString) {
                "portrait" -> Orientation.PORTRAIT
                "landscape" -> Orientation.LANDSCAPE
                else -> Orientation.ANY
            }
            val userAgent = jsonObject.getStringOrNull("user_agent")
            val adContent = AdContent(type, allowedOrientation, userAgent)

            // web_traffic and mraid get their own models; any other type is shown as the plain
            // AdContent.
            val ad = when (type) {
                "web_traffic" -> {
                    val webTrafficHeader =
                        WebTrafficHeaderParser.parse(jsonObject.optJSONObject("web_traffic_header"))
                    val footer = FooterParser.parse(jsonObject.optJSONObject("footer"))
                    // Only an enabled footer takes the web traffic header's text; a disabled
                    // footer keeps whatever header text FooterParser gave it.
                    if (footer.enabled) {
                        footer.headerText = webTrafficHeader.text
                    }
                    WebTrafficAd(adContent, webTrafficHeader, footer)
                }
                "mraid" -> { MraidAd(adContent) }
                else -> { adContent }
            }
            ParseSuccess(ad)
        } catch (runtimeException: RuntimeException) {
            HyprMXLog.e("Exception was thrown parsing Ad: ", runtimeException)
            // The runtime exception is logged, then reported as a JSON parsing failure before
            // being wrapped in a failure result.
            clientErrorController.reportClientError(
                HyprMXErrorType.HYPRErrorTypeJSONParsingFailure,
                // An exception without a message, such as a NullPointerException, gives its class.
                runtimeException.message ?: runtimeException.toString(),
                2
            )
            ParseFailure("Runtime exception thrown while parsing ad", 0, runtimeException)
        } catch (jsonException: JSONException) {
            HyprMXLog.e("Exception was thrown parsing Ad: ", jsonException)
            clientErrorController.reportClientError(
                HyprMXErrorType.HYPRErrorTypeJSONParsingFailure,
                jsonException.message!!,
                2
            )
            ParseFailure("JSON Exception thrown while parsing ad", 0, jsonException)
        }
        when (parseResult) {
            is ParseSuccess -> {
                // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from context,
                // which need not be an activity.
                val intent = Intent(context, HyprMXOfferViewerActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val viewModel = ViewModel(jsEngine, viewModelId)
                // The presenter is put in the shared ViewControllerState before the activity is
                // started, and dismissAd is what clears it again.
                ViewControllerState.presentation = applicationModule.createAdPresenter(
                    applicationModule,
                    parseResult.ad,
                    this,
                    viewModel,
                    ViewModelDispatcher(viewModel)
                )

                safedkStartActivity(context, intent)
            }
            is ParseFailure -> {
                // A failed parse is dismissed with no reward, which also tells the script side
                // that the ad ended.
                launch { dismissAd(false) }
            }
        }
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
