/*
 * Resets the holder's current session if there is one; otherwise nothing happens.
 */
package app.dispatch

suspend fun ResetSession(owner: SessionHolder) {
    val session = owner.sessionRef.get()
    if (session != null) {
        session.reset()
    }
}
