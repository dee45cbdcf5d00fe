package app.network

/**
 * How long a request may take to connect and to read, in milliseconds.
 */
class RequestConfig(val timeoutMs: Int = 30_000)
