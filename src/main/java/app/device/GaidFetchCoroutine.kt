package app.device

import android.content.Context
import app.media.GaidFetchBlock
import app.media.ParsePlacementsContinuation
import app.media.UpgradeContinuation
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaidFetchCoroutine(
    private val deviceInfoProvider: DeviceInfoProvider,
    private val context: Context
) {
    suspend fun fetch() {
        // The fetch block runs on the IO dispatcher. Only a ParsePlacementsContinuation result
        // updates the provider. Any other result leaves gaid and adIdOptedOut as they were.
        when (
            val result = withContext(
                Dispatchers.IO,
                GaidFetchBlock(context, null)
            )
        ) {
            is ParsePlacementsContinuation -> {
                deviceInfoProvider.apply {
                    gaid = result.gaid
                    adIdOptedOut = result.adIdOptedOut
                }
            }
            is UpgradeContinuation -> {
                HyprMXLog.d("gaid fetched failed")
            }

        }
    }
}
