/*
 * Starts the holder's current session if there is one; otherwise nothing happens.
 */
package app.dispatch

suspend fun StartSession(owner: SessionHolder) {
    val session = owner.sessionRef.get()
    if (session != null) {
        session.start()
    }
}
