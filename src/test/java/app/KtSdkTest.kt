package app

import adserver.CoreJsServer
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.utility.HyprMXProperties
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * Runs the SDK against the ad server stand-in, on a device with a system WebView.
 */
@RunWith(RobolectricTestRunner::class)
abstract class KtSdkTest {
    protected lateinit var server: CoreJsServer
    private val properties = mutableListOf<String>()

    protected val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = CoreJsServer.start()
        HyprMXProperties.baseUrl = server.baseUrl()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
    }

    @After
    fun stopServer() {
        server.stop()
        properties.forEach { System.clearProperty(it) }
    }

    protected fun setting(name: String, value: String) {
        properties += name
        System.setProperty(name, value)
    }

    /**
     * Lets the main looper and the SDK's background work run until [done] holds (at most 10 s).
     */
    protected fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    protected fun initialize(sdk: HyprMXIf, distributorId: String = "1000"): InitResult {
        var result: InitResult? = null
        sdk.initialize(context, distributorId, object : HyprMXIf.HyprMXInitializationListener {
            override fun onInitialized(result: InitResult) {
                this@KtSdkTest.result = result
            }
        })
        runUntil { this.result != null }
        result = this.result
        this.result = null
        assertNotNull("initialize did not answer", result)
        return result!!
    }

    private var result: InitResult? = null
}
