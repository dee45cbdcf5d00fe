/*
 * Serves configuration lookups from the JS core through the continuation controller and the
 * session token from the bidding controller.
 */
package app.services

import app.bidding.BiddingController
import app.controller.ContinuationController
import org.json.JSONObject

class SharedServicesImpl(
    override val distributorId: String,
    private val biddingController: BiddingController,
    private val continuationController: ContinuationController
) : SharedServices {

    /**
     * JSONObject.quote wraps and escapes each argument, so a name like cfg reaches the script as
     * the literal "cfg".
     */
    override suspend fun fetchConfig(name: String, value: String): Any? =
        continuationController.evaluateScriptAsync("fetchConfig", JSONObject.quote(name), JSONObject.quote(value))

    override fun sessionToken(): String? = biddingController.sessionToken()
}
