package app.om

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.jungroup.adsession.AdSession
import org.json.JSONObject

/**
 * An open-measurement session for one ad web view. The JSON from the JS core names the partner and
 * the custom reference data; malformed JSON throws JSONException.
 */
class OmAdSession(private val context: Context, sessionJson: String) {
    private val config = JSONObject(sessionJson)
    var adSession: AdSession? = null

    fun start(webView: WebView) {
        adSession = AdSession.createAdSession(
            config.getString("partner"),
            webView,
            config.optString("customReferenceData", "")
        ).also {
            it.registerAdView(webView)
            it.start()
        }
    }

    fun removeFriendlyObstruction(view: View) {
        adSession?.removeFriendlyObstruction(view)
    }
}
