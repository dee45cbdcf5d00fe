/*
 * Writes the distributor id into the internal SharedPreferences file under the distributor_id key.
 */
package app.controller

import android.content.Context

internal class StoreDistributorIdJob(
    private val controller: SdkController,
    private val distributorId: String
) {
    fun run() {
        val preferences = controller.appModule.applicationContext.getSharedPreferences("hyprmx_prefs_internal", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString("distributor_id", distributorId)
        // apply writes asynchronously, so run returns before the value reaches disk.
        editor.apply()
    }
}
