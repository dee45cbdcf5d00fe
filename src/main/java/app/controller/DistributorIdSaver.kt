/*
 * Reads the distributor id from the app module and persists it through StoreDistributorIdJob.
 */
package app.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DistributorIdSaver(
    private val controller: SdkController
) {
    suspend fun save() {
        val distributorId = controller.appModule.distributorId
        // The preferences write runs on the IO dispatcher, not the caller's.
        withContext(Dispatchers.IO) {
            StoreDistributorIdJob(controller, distributorId).run()
        }
    }
}
