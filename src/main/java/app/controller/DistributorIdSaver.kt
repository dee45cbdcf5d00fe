/*
 * Reads the distributor id from the app module and persists it through StoreDistributorIdJob.
 */
package app.controller

import kotlinx.coroutines.withContext

internal class DistributorIdSaver(
    private val controller: SdkController
) {
    suspend fun save() {
        val distributorId = controller.appModule.getDistributorId()
        // The preferences write runs on the dispatcher returned by d5.d0_2.b(), not the caller's.
        withContext(d5.d0_2.b()) {
            StoreDistributorIdJob(controller, distributorId).run()
        }
    }
}
