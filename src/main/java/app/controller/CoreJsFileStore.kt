package app.controller

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class CoreJsFileStore(
    val applicationContext: Context,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoreJsStore {
    var coreJsPath: String? = null

    /**
     * True only when a file is present at the path resolved on ioDispatcher.
     */
    suspend fun coreJsExists(): Boolean {
        val coreJsPath = withContext(ioDispatcher) {
            resolveCoreJsPath(this@CoreJsFileStore)
        }
        return File(coreJsPath).exists()
    }
}
