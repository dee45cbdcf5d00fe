/*
 * Shows the offer-cancel dialog with the message and both button labels; unlike the other dialog
 * calls, it does not switch to the main dispatcher.
 */
package app.dispatch

import app.viewcontroller.HyprMXBaseViewController

suspend fun ShowCancelDialog(owner: SessionHolder, message: String, exitButton: String, continueButton: String) {
    val session = owner.sessionRef.get()
    if (session != null) {
        (session as HyprMXBaseViewController).showOfferCancelDialog(message, exitButton, continueButton)
    }
}
