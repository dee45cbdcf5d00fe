/*
 * Runs blocking HTTP calls through HttpURLConnection and turns each into a NetworkResult.
 * sendRequest reads the body as text by handing request a reader-based parser. request opens the
 * connection, applies the timeout and headers, writes an optional JSON body, picks the stream by
 * status and disconnects any opened connection in every case.
 */
package app.network

import android.content.Context
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The SDK's HTTP client. Calls block, so callers run them on an IO dispatcher.
 */
class NetworkController(private val context: Context) {

    /**
     * Sends a request and reads the answer as text.
     */
    fun sendRequest(url: String, timeoutMs: Int, method: String, body: String? = null): NetworkResult<String> =
        request(url, RequestConfig(timeoutMs), method, body) { it.bufferedReader().use { reader -> reader.readText() } }

    /**
     * Sends a request (a body as JSON) and reads the answer with [parse].
     */
    fun <T> request(url: String, config: RequestConfig, method: String, body: String?, parse: (InputStream) -> T): NetworkResult<T> {
        var connection: HttpURLConnection? = null
        return try {
            // A malformed URL throws MalformedURLException, an IOException, so it ends as Failure
            // while connection is still null.
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            // One value serves both phases, so the 30_000 default allows up to 30 s to connect and
            // another 30 s for each read.
            connection.connectTimeout = config.timeoutMs
            connection.readTimeout = config.timeoutMs
            connection.setRequestProperty("User-Agent", "Android/${context.packageName}")
            // Only a non-null body turns on output mode; for null nothing is written and no
            // Content-Type is sent.
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading responseCode sends the request and waits for the status line, so network
            // errors surface here as IOException.
            val statusCode = connection.responseCode
            // A 404 reads errorStream, so the server's error body still goes through parse and
            // comes back as Success with status 404; errorStream can be null, hence the
            // empty-stream fallback.
            val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            NetworkResult.Success(statusCode, parse(stream ?: InputStream.nullInputStream()))
        } catch (e: IOException) {
            HyprMXLog.e("Request to $url failed: ${e.message}")
            // Falls back to the exception's toString when it has no message.
            NetworkResult.Failure(e.message ?: e.toString())
        } finally {
            connection?.disconnect()
        }
    }
}
