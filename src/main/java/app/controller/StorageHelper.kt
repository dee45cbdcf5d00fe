package app.controller

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Where the downloaded core JS is kept between starts.
 */
interface StorageHelper {
    val ioDispatcher: CoroutineDispatcher

    suspend fun coreJsExists(): Boolean

    /**
     * Drops a core stored by another SDK build.
     */
    suspend fun prepare()

    /**
     * The stored core, or the bundled one when none is stored.
     */
    suspend fun readCoreJs(): String

    suspend fun writeCoreJs(coreJs: String): Boolean

    suspend fun deleteCoreJs(): Boolean
}
