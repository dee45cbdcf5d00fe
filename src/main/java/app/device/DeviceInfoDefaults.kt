/*
 * Supplies the fixed or build-derived values behind DeviceInfo fields. Each getter takes a
 * DeviceInfo but never reads it, and returns a constant, a field of android.os.Build, or null.
 * DeviceInfoProvider forwards its matching overrides to these functions, so a value changed here
 * changes what that provider reports to script.
 */
package app.device

import android.os.Build
import app.controller.HyprMXDelegate

internal object DeviceInfoDefaults {
    /**
     * Nothing? can only hold null, so this getter and every other Nothing?-typed getter here
     * always return null, whatever DeviceInfo is passed.
     */
    fun getATSSettings(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getDevice(deviceInfo: DeviceInfo): String {
        return Build.DEVICE
    }

    fun getDeviceBrand(deviceInfo: DeviceInfo): String {
        return Build.BRAND
    }

    fun getDeviceFingerPrint(deviceInfo: DeviceInfo): String {
        return Build.FINGERPRINT
    }

    fun getDeviceManufacturer(deviceInfo: DeviceInfo): String {
        return Build.MANUFACTURER
    }

    fun getDeviceModel(deviceInfo: DeviceInfo): String {
        return Build.MODEL
    }

    fun getDeviceProduct(deviceInfo: DeviceInfo): String {
        return Build.PRODUCT
    }

    /**
     * The same string that getPlatform returns; the two fields are kept separate and could diverge
     * if one is edited.
     */
    fun getDeviceType(deviceInfo: DeviceInfo): String {
        return "android"
    }

    /**
     * Walks the SDK delegate's core and then its app module. If either is null, or the ID itself
     * is null, the result is an empty string rather than null.
     */
    fun getDistributorID(deviceInfo: DeviceInfo): String {
        return HyprMXDelegate.sdk.core?.appModule?.distributorId ?: ""
    }

    fun getIOSAppOnMac(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getIdentifierForVendor(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getMSDKV(deviceInfo: DeviceInfo): Int {
        return 451
    }

    fun getMacCatalyst(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    /**
     * Returns the user-visible release string from Build.VERSION.RELEASE, not the numeric API
     * level.
     */
    fun getOSVersion(deviceInfo: DeviceInfo): String {
        return Build.VERSION.RELEASE
    }

    fun getPlatform(deviceInfo: DeviceInfo): String {
        return "android"
    }

    fun getPrivacyTrackingStatus(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getSDKVersion(deviceInfo: DeviceInfo): String {
        return "6.4.3"
    }

    fun getSKAdNetworkItems(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getScreenTraits(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getSupportedInterfaceSettings(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getSupportsMultipleScenes(deviceInfo: DeviceInfo): Nothing? {
        return null
    }

    fun getSupportsMultipleWindow(deviceInfo: DeviceInfo): Boolean {
        return false
    }

    fun getXcodeVersion(deviceInfo: DeviceInfo): Nothing? {
        return null
    }
}
