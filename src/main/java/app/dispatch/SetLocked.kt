/*
 * Passes locked to the current session's setLocked; skipped when there is no session.
 */
package app.dispatch

suspend fun SetLocked(owner: SessionHolder, locked: Boolean) {
    val session = owner.sessionRef.get()
    if (session != null) {
        session.setLocked(locked)
    }
}
