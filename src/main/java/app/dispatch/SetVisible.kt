/*
 * Passes visible to the current session's setVisible; skipped when there is no session.
 */
package app.dispatch

suspend fun SetVisible(owner: SessionHolder, visible: Boolean) {
    val session = owner.sessionRef.get()
    if (session != null) {
        session.setVisible(visible)
    }
}
