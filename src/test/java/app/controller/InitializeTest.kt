package app.controller

import app.KtSdkTest
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.core.InitResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class InitializeTest : KtSdkTest() {

    @Test
    fun initializesWithListenerAndInSuspendForm() {
        assertEquals(HyprMXState.NOT_INITIALIZED, HyprMXSdk(SupervisorJob(), MediationInfo()).getInitializationState())
        val states = mutableListOf<HyprMXState>()
        var result: InitResult? = null
        HyprMXDelegate.initialize(context, "1000", object : HyprMXIf.HyprMXInitializationListener {
            override fun onInitialized(result: InitResult) {
                initResult = result
            }
        })
        runUntil {
            HyprMXDelegate.getInitializationState().let { if (states.lastOrNull() != it) states += it }
            initResult != null
        }
        assertEquals(InitResult(true), initResult)
        assertEquals(listOf(HyprMXState.INITIALIZING, HyprMXState.INITIALIZATION_COMPLETE), states.takeLast(2))

        // A second call before the first has started still answers the first.
        var first: InitResult? = null
        MainScope().launch { first = HyprMXDelegate.initialize(context, "1000") }
        MainScope().launch { result = HyprMXDelegate.initialize(context, "1000") }
        runUntil { first != null && result != null }
        assertFalse(first!!.isSuccess)
        assertEquals(InitResult(true), result)
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, HyprMXDelegate.getInitializationState())
    }

    @Test
    fun failedInitializationGivesTheFailureResult() {
        val unknownDistributor = initialize(HyprMXDelegate, "999")
        assertFalse(unknownDistributor.isSuccess)

        server.stop()
        val serverDown = initialize(HyprMXDelegate)
        assertFalse(serverDown.isSuccess)
        assertTrue(HyprMXDelegate.getPlacements().isEmpty())
    }

    private var initResult: InitResult? = null
}
