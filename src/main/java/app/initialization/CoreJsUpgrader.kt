package app.initialization

import app.controller.InitializeSuccess
import app.controller.SdkController
import app.controller.StorageHelper
import app.device.ClientErrorController
import app.media.HyprMXErrorType
import app.network.NetworkController
import app.network.SuccessResponse
import com.hyprmx.android.sdk.placement.PlacementControllerImpl
import com.hyprmx.android.sdk.placement.PlacementImpl
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class CoreJsUpgrader(
    private val networkController: NetworkController,
    private val storageHelper: StorageHelper,
    private val errorCaptureController: ClientErrorController
) {
    suspend fun loadControllerWithTimeout(
        downloadTimeoutSeconds: Long,
        upgrader: SdkController,
        coreJsUrl: String
    ): UpgradeResult {
        return try {
            withTimeout(downloadTimeoutSeconds * 1000) {
                val javascriptResponse =
                    downloadCoreJs(coreJsUrl, downloadTimeoutSeconds * 1000)
                if (javascriptResponse is JavascriptUpgradeSuccess) {
                    upgrade(upgrader, javascriptResponse.newCoreJS).let { controllerResponse ->
                        if (controllerResponse is ControllerReady) {
                            controllerResponse
                        } else {
                            UpgradeErrors
                        }
                    }
                } else {
                    UpgradeErrors
                }
            }
        } catch (e: Exception) {

            // Absorb the exception here and return an error result
            UpgradeAborted
        }
    }

    suspend fun downloadCoreJs(coreJsUrl: String, timeoutMs: Long): JavascriptUpgradeResult {
        val response = withContext(Dispatchers.IO) {
            networkController.sendRequest(
                coreJsUrl,
                timeoutMs.toInt(),
                "GET"
            )
        }

        return if (response is SuccessResponse && response.statusCode in 200..299) {
            JavascriptUpgradeSuccess(response.body as String)
        } else {
            JavascriptUpgradeFailure("Error upgrading javascript with unsuccessful network response.")
        }
    }

    suspend fun rollback(oldController: SdkController): UpgradeResult {
        HyprMXLog.v("Received SDK Rollback Message.")

        // check for the existence of the coreJS.  if no coreJS, then we're in the base SDK
        // and therefore can't rollback from more than base.  this request is an error.
        if (!storageHelper.coreJsExists()) {
            errorCaptureController.reportClientError(
                HyprMXErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )

            return UpgradeErrors
        }
        // create a new SDK Controller
        val newController =
            SdkController(oldController.appModule.context, oldController.appModule.settings)
        return when (val controllerResponse =
            newController.initialize(null)) {
            is InitializeSuccess -> {
                // populate it with the old placments
                (oldController.appModule.placementController as PlacementControllerImpl).placements
                    .forEach { placement ->
                        placement.delegate = newController
                        ((newController.appModule.placementController as PlacementControllerImpl).placements
                            as MutableSet<PlacementImpl>).add(placement)
                    }
                // output the new Controller
                ControllerReady(newController)
            }

            else -> {
                // Failure, cleanup and return an error result
                newController.appModule.javaScriptEngine.close()
                UpgradeErrors
            }
        }
    }

    suspend fun upgrade(upgrader: SdkController, coreJsUrl: String): UpgradeResult {
        val newController =
            SdkController(upgrader.appModule.context, upgrader.appModule.settings)
        return when (val controllerResponse = newController.initialize(coreJsUrl)) {
            is InitializeSuccess -> {
                // populate it with the old placments
                (upgrader.appModule.placementController as PlacementControllerImpl).placements
                    .forEach { placement ->
                        placement.delegate = newController
                        ((newController.appModule.placementController as PlacementControllerImpl).placements
                            as MutableSet<PlacementImpl>).add(placement)
                    }
                // output the new Controller
                ControllerReady(newController)
            }

            else -> {
                // Failure, cleanup and return an error result
                newController.appModule.javaScriptEngine.close()
                UpgradeErrors
            }
        }
    }
}
