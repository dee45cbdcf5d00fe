package app.dispatch

import app.viewcontroller.BaseViewController
import app.viewcontroller.SyncPresenterCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SyncSession(owner: SessionHolder) {
    val session = owner.sessionRef.get()
    if (session != null) {
        val controller = session as BaseViewController
        // The main dispatcher runs the sync block; the caller resumes only after it returns.
        withContext(Dispatchers.Main) {
            SyncPresenterCoroutine(controller)
        }
    }
}
