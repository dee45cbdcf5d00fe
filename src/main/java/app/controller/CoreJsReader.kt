/*
 * Reads the whole core JS file as text, returning null when the file cannot be found.
 */
package app.controller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException

internal class CoreJsReader(private val owner: CoreJsFileStore) {
    suspend fun read(): String? {
        // Only path resolution is switched to the IO dispatcher here; the read uses the caller's
        // context, which JsSourceLoader sets to IO.
        val coreJsPath = withContext(owner.ioDispatcher) {
            CoreJsPathResolver(owner).resolve()
        }
        return try {
            File(coreJsPath).inputStream().bufferedReader().use { it.readText() }
        } catch (error: FileNotFoundException) {
            HyprMXLog.e("Error reading file for path $coreJsPath", error)
            null
        }
    }
}
