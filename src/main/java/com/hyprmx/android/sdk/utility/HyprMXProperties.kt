package com.hyprmx.android.sdk.utility

/**
 * Where the SDK's ad server is: the system property "ktsdk.baseUrl".
 */
object HyprMXProperties {
    @JvmStatic
    var baseUrl: String = System.getProperty("ktsdk.baseUrl") ?: "http://127.0.0.1:8787"
}
