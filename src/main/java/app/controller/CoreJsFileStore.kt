/*
 * Implements StorageHelper for the core JS file, using the application context, an IO dispatcher
 * and a mutable coreJSFilePath that the helper objects receive through this store. Reading,
 * writing, deleting and preparation are each handed to a separate helper built around the store.
 */
package app.controller

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class CoreJsFileStore(
    val applicationContext: Context,
    override val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : StorageHelper {
    var coreJSFilePath: String? = null

    override suspend fun coreJsExists(): Boolean {
        // Only the path lookup runs on the IO dispatcher; the exists() check that follows runs in
        // the caller's context.
        val coreJsPath = withContext(ioDispatcher) {
            CoreJsPathResolver(this@CoreJsFileStore).resolve()
        }
        return File(coreJsPath).exists()
    }

    override suspend fun prepare() = SdkVersionMigration(this).run()

    override suspend fun readCoreJs(): String = JsSourceLoader(this).load()

    override suspend fun writeCoreJs(coreJs: String): Boolean = WriteCoreJsTask(this, coreJs).writeToCoreJs()

    override suspend fun deleteCoreJs(): Boolean = DeleteCoreJsJob(this).delete()
}
