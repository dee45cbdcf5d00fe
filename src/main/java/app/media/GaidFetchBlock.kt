package app.media

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the advertising id (blocking, so run it on an IO dispatcher); a null controller means
 * Play services.
 */
class GaidFetchBlock(
    private val context: Context,
    private val gaidController: GaidController?
) : suspend (CoroutineScope) -> GaidResult {
    override suspend fun invoke(scope: CoroutineScope): GaidResult =
        (gaidController ?: PlayServicesGaidController).fetch(context)
}
