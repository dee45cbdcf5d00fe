package com.hyprmx.android.sdk.core

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.placement.Placement

/**
 * What an app calls on the SDK.
 */
interface HyprMXIf {
    fun getInitializationState(): HyprMXState
    fun getPlacement(placementName: String): Placement
    fun getPlacements(): Set<Placement>
    fun enableTestMode()
    fun initialize(context: Context, distributorId: String, listener: HyprMXInitializationListener)
    suspend fun initialize(context: Context, distributorId: String): InitResult
    fun setMediationProvider(
        mediationProvider: String?,
        mediationProviderVersion: String?,
        mediationProviderSdkVersion: String?
    )
    fun setUnityVersion(version: String?)
    fun sessionToken(): String?
    fun setAudioAdListener(audioAdListener: HyprMXAudioAdListener?)
    fun setAgeRestrictedUser(ageRestrictedUser: Boolean)
    fun setUserExtras(key: String, value: String?)
    fun setConsentStatus(consentStatus: ConsentStatus)

    interface HyprMXInitializationListener {
        fun onInitialized(result: InitResult)
    }

    interface HyprMXAudioAdListener {
        fun onAdAudioStart()
        fun onAdAudioEnd()
    }
}
