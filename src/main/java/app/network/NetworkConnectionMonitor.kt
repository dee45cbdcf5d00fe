/*
 * Turns ConnectivityManager's default-network callbacks into listener calls. startMonitoring
 * registers one callback per listener and stopMonitoring unregisters it, so each start needs a
 * matching stop to release the registration.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Tells its listeners when the device gains or loses its network, while an ad is shown.
 */
class NetworkConnectionMonitor(private val connectivityManager: ConnectivityManager) {
    /**
     * Keyed by listener, so stopMonitoring unregisters exactly the callback registered for that
     * listener.
     */
    private val callbacks = HashMap<NetworkConnectionListener, ConnectivityManager.NetworkCallback>()

    /**
     * True whenever a default network exists, even one without working internet.
     */
    val isConnected: Boolean
        get() = connectivityManager.activeNetwork != null

    fun startMonitoring(listener: NetworkConnectionListener) {
        // Starting the same listener twice does nothing, so it never receives duplicate events.
        if (callbacks.containsKey(listener)) return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = listener.onNetworkAvailable()

            override fun onLost(network: Network) = listener.onNetworkLost()
        }
        callbacks[listener] = callback
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    fun stopMonitoring(listener: NetworkConnectionListener) {
        // Stopping a listener that was never started does nothing.
        callbacks.remove(listener)?.let { connectivityManager.unregisterNetworkCallback(it) }
    }
}

fun createNetworkConnectionMonitor(context: Context): NetworkConnectionMonitor =
    NetworkConnectionMonitor(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
