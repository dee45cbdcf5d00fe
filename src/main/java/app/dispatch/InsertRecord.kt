package app.dispatch

import app.viewcontroller.HyprMXBaseViewController

suspend fun InsertRecord(owner: SessionHolder, title: String, message: String, detail: String) {
    val session = owner.sessionRef.get()
    // Runs on the caller's dispatcher; the session must be a BaseViewController.
    if (session != null) {
        (session as HyprMXBaseViewController).showOfferCancelDialog(title, message, detail)
    }
}
