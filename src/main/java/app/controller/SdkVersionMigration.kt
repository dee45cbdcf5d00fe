/*
 * Runs once per startup to compare the stored SDK build with 451 and, on any difference, removes
 * the cached core JS before recording the new build.
 */
package app.controller

import android.content.Context
import kotlinx.coroutines.withContext

internal class SdkVersionMigration(private val owner: CoreJsFileStore) {
    // Drops the cached core JS file whenever the stored SDK build differs from this one.
    suspend fun run() {
        val internalPrefs = owner.applicationContext.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)
        // A missing key reads as 0, so a first run with no stored build also triggers the
        // deletion.
        val storedVersion = internalPrefs.getInt("sdk_build_version", 0)
        if (storedVersion != 451) {
            withContext(owner.ioDispatcher) {
                DeleteCoreJsJob(owner).delete()
            }
            // The build is stored only after the delete finishes, even if delete returned false.
            internalPrefs.edit().putInt("sdk_build_version", 451).apply()
        }
    }
}
