package app.media

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The kind of network the device is on, as the server takes it: "wifi", "cellular", "ethernet",
 * "other" or "none".
 */
class ConnectionInfo(private val connectivityManager: ConnectivityManager) {
    fun connectionType(): String {
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}

fun createConnectionInfo(context: Context): ConnectionInfo =
    ConnectionInfo(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
