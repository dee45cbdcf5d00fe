/*
 * Passes size unchanged to the current session's resize; skipped when there is no session.
 */
package app.dispatch

suspend fun ResizeSession(owner: SessionHolder, size: Int) {
    val session = owner.sessionRef.get()
    if (session != null) {
        session.resize(size)
    }
}
