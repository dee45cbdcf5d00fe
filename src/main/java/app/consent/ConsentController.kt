package app.consent

import app.javascript.JsEngine

/**
 * Passes the user's consent status to the JS core (HYPRConsentController.consentStatusChanged).
 */
interface ConsentController {
    val jsEngine: JsEngine
}
