/*
 * Writes a JS string to the core JS file at the path CoreJsPathResolver gives for the store,
 * working on the store's IO dispatcher, and reports success as a Boolean.
 */
package app.controller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

internal class WriteCoreJsTask(
    private val store: CoreJsFileStore,
    private val jsContent: String
) {
    suspend fun writeToCoreJs(): Boolean {
        HyprMXLog.d("writetoCoreJSFile")

        val coreJsPath = withContext(store.ioDispatcher) {
            CoreJsPathResolver(store).resolve()
        }
        return withContext(store.ioDispatcher) {
            try {
                // The file is replaced in full. An IOException yields false, while other
                // exceptions reach the caller.
                File(coreJsPath).bufferedWriter().use { out -> out.write(jsContent) }
                true
            } catch (e: IOException) {
                HyprMXLog.e("Failed writing to file.")
                false
            }
        }
    }
}
