/*
 * Checks that values the app sets before initialize reach the init and load requests and the
 * session token. The @After method puts every input back, so later tests start from the defaults.
 * Consent is sent as a number: declined gives 2 at init, and given gives 1 after the change.
 */
package app.services

import app.KtSdkTest
import app.controller.HyprMXDelegate
import com.hyprmx.android.sdk.consent.ConsentStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InputsTest : KtSdkTest() {

    @After
    fun resetInputs() {
        HyprMXDelegate.setConsentStatus(ConsentStatus.CONSENT_STATUS_UNKNOWN)
        HyprMXDelegate.setAgeRestrictedUser(false)
        HyprMXDelegate.setUserExtras("level", null)
        HyprMXDelegate.setMediationProvider(null, null, null)
    }

    @Test
    fun appInputsReachTheCoreAndTheServer() {
        HyprMXDelegate.setConsentStatus(ConsentStatus.CONSENT_DECLINED)
        HyprMXDelegate.setAgeRestrictedUser(true)
        HyprMXDelegate.setUserExtras("level", "7")
        HyprMXDelegate.enableTestMode()
        HyprMXDelegate.setMediationProvider("max", "1.2", "13.0")
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        assertEquals(2, server.last("/init")!!.json().getInt("consent"))

        // Consent changes after initialize, so the /load request must carry the new value, which
        // shows it is read again per request.
        HyprMXDelegate.setConsentStatus(ConsentStatus.CONSENT_GIVEN)
        var loaded: Boolean? = null
        HyprMXDelegate.getPlacement("rewarded").loadAd { loaded = it }
        runUntil { loaded != null }
        val request = server.last("/load")!!.json()
        assertEquals(1, request.getInt("consent"))
        assertTrue(request.getBoolean("age_restricted"))
        assertEquals("7", request.getJSONObject("user_extras").getString("level"))
        assertTrue(request.getBoolean("test_mode"))
        val mediator = request.getJSONObject("mediation").getJSONObject("mediator")
        assertEquals(listOf("max", "1.2", "13.0"), listOf(mediator.getString("name"), mediator.getString("adapter_version"), mediator.getString("sdk_version")))

        val sessionId = HyprMXDelegate.controller!!.appModule.jsEngine.evaluate("HYPRCore.sessionId")
        // The token joins a v1 prefix, the core's sessionId and 1 with dots.
        assertEquals("v1.$sessionId.1", HyprMXDelegate.sessionToken())
    }
}
