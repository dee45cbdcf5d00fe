/*
 * Callbacks for gaining and losing the default network, delivered by NetworkConnectionMonitor.
 */
package app.network

interface NetworkConnectionListener {
    fun onNetworkAvailable()

    fun onNetworkLost()
}
