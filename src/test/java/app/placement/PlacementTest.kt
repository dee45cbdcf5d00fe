/*
 * Exercises placement lookup and ad loading through HyprMXDelegate after a successful initialize.
 * Unknown names come back as INVALID placements rather than failing. Ads load through a listener
 * object, a lambda or a suspending call, and each form reports whether an ad is available. A
 * loaded ad turns unavailable after the lifetime set by ktsdk.adTtlMs, and a bid response loads
 * only when it names the placement.
 */
package app.placement

import app.KtSdkTest
import app.controller.HyprMXDelegate
import com.hyprmx.android.sdk.placement.HyprMXLoadAdListener
import com.hyprmx.android.sdk.placement.HyprMXPlacementExpiryListener
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PlacementTest : KtSdkTest() {

    @Test
    fun getsPlacementsOneAllAndUnknown() {
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        assertEquals(PlacementType.REWARDED, HyprMXDelegate.getPlacement("rewarded").type)
        val unknown = HyprMXDelegate.getPlacement("no_such_placement")
        assertEquals(PlacementType.INVALID, unknown.type)
        assertEquals(mapOf("rewarded" to PlacementType.REWARDED, "interstitial" to PlacementType.INTERSTITIAL),
            HyprMXDelegate.getPlacements().associate { it.name to it.type })
    }

    @Test
    fun loadsAdsInEachFormAndTellsOfExpiry() {
        // Sets a 1000 ms ad lifetime, which the expiry check at the end of the test waits on.
        setting("ktsdk.adTtlMs", "1000")
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        val rewarded = HyprMXDelegate.getPlacement("rewarded")
        val interstitial = HyprMXDelegate.getPlacement("interstitial")
        assertFalse(rewarded.isAdAvailable())

        val loads = mutableMapOf<String, Boolean>()
        rewarded.loadAd(object : HyprMXLoadAdListener {
            override fun onAdLoaded(isAdAvailable: Boolean) { loads["listener"] = isAdAvailable }
        })
        interstitial.loadAd { loads["lambda"] = it }
        // The suspending loadAd needs a coroutine, and an unknown placement must answer false
        // rather than throw.
        MainScope().launch { loads["suspend"] = HyprMXDelegate.getPlacement("no_such_placement").loadAd() }
        // The three forms may finish in any order, so the map keys tell them apart.
        runUntil { loads.size == 3 }
        assertEquals(mapOf("listener" to true, "lambda" to true, "suspend" to false), loads)
        assertTrue(rewarded.isAdAvailable())

        var expired: Placement? = null
        rewarded.setPlacementExpiryListener(object : HyprMXPlacementExpiryListener {
            override fun onAdExpired(placement: Placement) { expired = placement }
        })
        runUntil { expired != null }
        assertEquals(rewarded, expired)
        assertFalse(rewarded.isAdAvailable())
    }

    @Test
    fun loadsWithABidResponseOnlyForItsPlacement() {
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        val rewarded = HyprMXDelegate.getPlacement("rewarded")
        val loads = mutableListOf<Boolean>()
        // Bids are sent in order: one for another placement, an empty string, and one naming
        // rewarded. Only the last one loads.
        for (bid in listOf("""{"placement":"interstitial"}""", "", """{"placement":"rewarded"}""")) {
            // This is the list size expected after this bid's callback, so each bid waits for its
            // own answer before the next is sent.
            val count = loads.size + 1
            rewarded.loadAd(bid) { loads += it }
            runUntil { loads.size == count }
        }
        assertEquals(listOf(false, false, true), loads)
        assertTrue(rewarded.isAdAvailable())
    }
}
