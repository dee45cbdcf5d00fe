package app.openmeasurement

import app.network.NetworkController
import com.iab.omid.library.jungroup.adsession.Partner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * The activated open-measurement library with the partner it measures for; ads start their sessions
 * from it.
 */
class OmSdkSession(
    val partner: Partner,
    val networkController: NetworkController,
    val coroutineScope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher
)
