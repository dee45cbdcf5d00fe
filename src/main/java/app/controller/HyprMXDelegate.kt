package app.controller

import com.hyprmx.android.sdk.core.HyprMXIf
import kotlinx.coroutines.SupervisorJob

private val sdkInstance = HyprMXSdk(SupervisorJob(), MediationInfo())

/**
 * The SDK's entry: what an app calls first (initialize), and the one [HyprMXSdk] behind it.
 */
object HyprMXDelegate : HyprMXIf by sdkInstance {
    internal val sdk: HyprMXSdk get() = sdkInstance

    /**
     * The running core, once initialized.
     */
    val controller: SdkController? get() = sdkInstance.core

    /**
     * This SDK's kind, as the JS core's initFromNative takes it.
     */
    const val sdkType: Int = 1

    @JvmStatic
    fun getInstance(): HyprMXDelegate = this

    fun getSdkController(): SdkController? = controller
}
