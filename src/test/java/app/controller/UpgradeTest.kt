/*
 * Checks that initialization runs a downloaded core script and later falls back to the bundled
 * core. A start with ktsdk.coreVersion 2 fetches /core.js and saves it to app files. Once version
 * 2 is rejected, the next start runs version 1 and deletes the saved file.
 */
package app.controller

import app.KtSdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class UpgradeTest : KtSdkTest() {

    /**
     * This is a getter, so each access builds a fresh File and exists() sees a deletion made after
     * the first start.
     */
    private val storedCore get() = File(context.filesDir, "hyprMX_js/hyprMX_sdk_core.js")

    private fun runningVersion() = HyprMXDelegate.controller!!.appModule.jsEngine.evaluate("HYPR_CORE_VERSION")

    @Test
    fun upgradesTheCoreAndRollsBack() {
        setting("ktsdk.coreVersion", "2")
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        assertEquals(2, runningVersion())
        assertNotNull(server.last("/core.js"))
        assertTrue(storedCore.readText().startsWith("var HYPR_CORE_VERSION = 2;"))
        assertEquals("REWARDED", HyprMXDelegate.getPlacement("rewarded").type.name)

        // The server no longer accepts version 2: the next start drops it for the bundled core.
        setting("ktsdk.rejectCoreVersion", "2")
        assertTrue(initialize(HyprMXDelegate).isSuccess)
        assertEquals(1, runningVersion())
        assertFalse(storedCore.exists())
        assertEquals(setOf("rewarded", "interstitial"), HyprMXDelegate.getPlacements().map { it.name }.toSet())
    }
}
