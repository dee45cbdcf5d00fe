/*
 * Passes enabled to the current session's setEnabled; skipped when there is no session.
 */
package app.dispatch

suspend fun SetEnabled(owner: SessionHolder, enabled: Boolean) {
    val session = owner.sessionRef.get()
    if (session != null) {
        session.setEnabled(enabled)
    }
}
