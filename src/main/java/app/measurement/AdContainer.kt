package app.measurement

import android.content.Context
import app.om.OmAdSession

/**
 * The ad being shown, with its open-measurement session once the JS core has started one.
 */
class AdContainer(val context: Context) {
    var omSession: OmAdSession? = null
}
