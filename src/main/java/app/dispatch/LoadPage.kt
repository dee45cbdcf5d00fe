package app.dispatch

import app.viewcontroller.BaseViewController
import app.viewcontroller.LoadPageBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoadPage(owner: SessionHolder, text: String, value: Int) {
    val session = owner.sessionRef.get()
    if (session != null) {
        // Throws ClassCastException unless the held session is a BaseViewController; null skips
        // everything.
        val controller = session as BaseViewController
        withContext(Dispatchers.Main) {
            LoadPageBlock(value, controller, text)
        }
    }
}
