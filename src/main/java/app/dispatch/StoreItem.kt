package app.dispatch

import app.viewcontroller.BaseViewController
import app.viewcontroller.StoreItemBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StoreItem(owner: SessionHolder, flag: Boolean, text: String) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as BaseViewController
        // Runs the block on the main dispatcher; the caller suspends until it returns.
        withContext(Dispatchers.Main) {
            StoreItemBlock(controller, text, flag)
        }
    }
}
