package app.bidding

import app.javascript.JsEngine

/**
 * Gives the token that a mediation host sends to its bid server, made by the JS core.
 */
interface BiddingController {
    fun sessionToken(): String?
}

fun createBiddingController(jsEngine: JsEngine): BiddingController = object : BiddingController {
    override fun sessionToken(): String? = jsEngine.evaluate("HYPRBiddingController.sessionToken()") as String?
}
