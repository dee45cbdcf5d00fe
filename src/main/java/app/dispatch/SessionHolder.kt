package app.dispatch

import java.lang.ref.WeakReference

/**
 * Holds the presented session weakly, as PresenterBridge holds its view.
 */
interface SessionHolder {
    val sessionRef: WeakReference<Session>
}

/**
 * A presented session that the dispatch functions act on; it is a view controller for the offer
 * commands.
 */
interface Session {
    fun close()
    fun flush()
    fun reset()
    fun resize(size: Int)
    fun setEnabled(enabled: Boolean)
    fun setLocked(locked: Boolean)
    fun setVisible(visible: Boolean)
    fun start()
}
