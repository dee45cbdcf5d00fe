/*
 * Supplies the core JavaScript source, preferring the cached file and falling back to the bundled
 * sdk_core.min.js asset.
 */
package app.controller

import kotlinx.coroutines.withContext

internal class JsSourceLoader(private val owner: CoreJsFileStore) {
    suspend fun load(): String {
        val assetName = "sdk_core.min.js"
        if (!owner.coreJsExists()) {
            return readAsset(assetName)
        }
        // A cached file that reads as null, such as one gone by read time, also falls back to the
        // asset.
        return withContext(owner.ioDispatcher) {
            CoreJsReader(owner).read()
        } ?: readAsset(assetName)
    }

    /**
     * Asset reads run on the caller's context, not the IO dispatcher.
     */
    private fun readAsset(name: String): String {
        return owner.applicationContext.assets.open(name).bufferedReader().use { it.readText() }
    }
}
