package app.device

import android.content.Context
import app.media.GaidFetchBlock
import app.media.GaidSuccess
import app.media.GaidFailure
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaidFetchCoroutine(
    private val deviceInfoProvider: DeviceInfoProvider,
    private val context: Context
) {
    suspend fun fetch() {
        // The fetch block runs on the IO dispatcher. Only a GaidSuccess result
        // updates the provider. Any other result leaves gaid and adIdOptedOut as they were.
        when (
            val result = withContext(
                Dispatchers.IO,
                GaidFetchBlock(context, null)
            )
        ) {
            is GaidSuccess -> {
                deviceInfoProvider.apply {
                    gaid = result.gaid
                    adIdOptedOut = result.adIdOptedOut
                }
            }
            is GaidFailure -> {
                HyprMXLog.d("gaid fetched failed")
            }

        }
    }
}
