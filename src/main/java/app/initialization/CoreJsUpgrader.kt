package app.initialization

import app.controller.DefaultInitState
import app.controller.SdkController
import app.controller.StorageHelper
import app.device.ClientErrorController
import app.media.HyprMXErrorType
import app.network.NetworkController
import app.network.NetworkResult
import app.placement.PlacementManager
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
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
            // A cancelled caller stays cancelled; a timeout or any other exception is absorbed
            // here and returns an error result
            currentCoroutineContext().ensureActive()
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

        return if (response is NetworkResult.Success && response.statusCode in 200..299) {
            JavascriptUpgradeSuccess(response.value)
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
        // drop the stored core, so the new SDK Controller starts from the base SDK's
        storageHelper.deleteCoreJs()
        val newController =
            SdkController(oldController.appModule.applicationContext, oldController.appModule.distributorId)
        return when (val controllerResponse =
            newController.initialize(null)) {
            is DefaultInitState -> {
                // populate it with the old placments, which replace the new ones of the same name
                movePlacements(oldController.appModule.placementController, newController)
                // output the new Controller
                ControllerReady(newController)
            }

            else -> {
                // Failure, cleanup and return an error result
                newController.appModule.jsEngine.close()
                UpgradeErrors
            }
        }
    }

    suspend fun upgrade(upgrader: SdkController, coreJs: String): UpgradeResult {
        val newController =
            SdkController(upgrader.appModule.applicationContext, upgrader.appModule.distributorId)
        return when (val controllerResponse = try {
            newController.initialize(coreJs)
        } catch (e: CancellationException) {
            // The timeout stops the new controller midway; its script engine is closed all the same.
            newController.appModule.jsEngine.close()
            throw e
        }) {
            is DefaultInitState -> {
                // populate it with the old placments, which replace the new ones of the same name
                movePlacements(upgrader.appModule.placementController, newController)
                // output the new Controller
                ControllerReady(newController)
            }

            else -> {
                // Failure, cleanup and return an error result
                newController.appModule.jsEngine.close()
                UpgradeErrors
            }
        }
    }

    /**
     * The app holds the old placements and their listeners, so they stay, now on the new controller.
     */
    private fun movePlacements(oldPlacements: PlacementManager, newController: SdkController) {
        val placements = newController.appModule.placementController.placements
        oldPlacements.placements.forEach { placement ->
            placement.delegate = newController
            placements.removeAll { it.name == placement.name }
            placements.add(placement)
        }
    }
}
