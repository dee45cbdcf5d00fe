/*
 * Computes the full path of the core JS file under the app's files directory and caches it on the
 * owner, creating the hyprMX_js folder on first use.
 */
package app.controller

import java.io.File

internal class CoreJsPathResolver(private val owner: CoreJsFileStore) {
    fun resolve(): String {
        // Once cached, later calls return the stored path without touching the filesystem.
        owner.coreJSFilePath?.let {
            return it
        }
        val path = "${owner.applicationContext.filesDir.absolutePath}/hyprMX_js"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        val coreJsFileName = "hyprMX_sdk_core.js"
        val coreJsFullPath = "$path/$coreJsFileName"
        owner.coreJSFilePath = coreJsFullPath
        return coreJsFullPath
    }
}
