/*
 * Deletes the cached core JS file, resolving its path on the owner's IO dispatcher first.
 */
package app.controller

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.withContext
import java.io.File

internal class DeleteCoreJsJob(private val owner: CoreJsFileStore) {
    suspend fun delete(): Boolean {
        val coreJsPath = withContext(owner.ioDispatcher) {
            CoreJsPathResolver(owner).resolve()
        }
        return try {
            // File.delete returns false when nothing was removed, for example if the file was
            // never written; a SecurityException is logged and also yields false.
            File(coreJsPath).delete()
        } catch (e: SecurityException) {
            HyprMXLog.e("Failed to delete core JS file", e)
            false
        }
    }
}
