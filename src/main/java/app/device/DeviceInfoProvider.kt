/*
 * Collects device, app, permission, network and SDK-setting values for a JavaScript engine. The
 * constructor registers the object with the engine under HYPRRequestParamListener, and from then
 * on script code can call its getters. Most getters read an Android system service or an SDK
 * delegate setting on each call and build a fresh JSON string with org.json. Getters for fixed
 * fields forward to DeviceInfoDefaults. The gaid and adIdOptedOut fields start as null and false
 * and are written by GaidFetchCoroutine; being volatile, a read on another thread sees the latest
 * write.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import androidx.core.content.ContextCompat
import app.controller.HyprMXDelegate
import app.javascript.JsEngine
import app.media.ConnectionInfo
import app.media.GaidController
import app.media.PlayServicesGaidController
import app.power.PowerSaveModeListener
import app.media.pxToDp
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

class DeviceInfoProvider(
    internal val context: Context,
    internal val jsEngine: JsEngine,
    private val powerSaveModeListener: PowerSaveModeListener,
    private val connectionInfo: ConnectionInfo,
    private val gaidController: GaidController = PlayServicesGaidController,
    scope: CoroutineScope
) : ExtendedDeviceInfo {

    /**
     * Null until a GAID fetch succeeds; getGAID and getPersistentID both return this field, so
     * both report null until then.
     */
    @Volatile
    internal var gaid: String? = null

    /**
     * Written together with gaid by a successful fetch; stays false if every fetch fails.
     */
    @Volatile
    internal var adIdOptedOut = false

    override fun getAdIdOptedOut(): Boolean = adIdOptedOut

    /**
     * Registering in init exposes the object to script as soon as it is built, so script calls can
     * arrive before gaid is set.
     */
    init {
        jsEngine.addJavascriptInterface("HYPRRequestParamListener", this)
    }

    /**
     * Returns "{}" when name, SDK version and adapter version are all null. Otherwise it nests
     * only the non-null ones under "mediator". For example, name "X" with only sdkVersion "1.0"
     * gives {"mediator":{"name":"X","sdk_version":"1.0"}}.
     */
    override fun getMediationParams(): String = JSONObject().apply {
            val mediationInfo = HyprMXDelegate.sdk.hyprMXMediation
            if (mediationInfo.name != null || mediationInfo.sdkVersion != null || mediationInfo.adapterVersion != null) {
                JSONObject().apply {
                    mediationInfo.name?.let {
                        put("name", it)
                    }
                    mediationInfo.sdkVersion?.let {
                        put("sdk_version", it)
                    }
                    mediationInfo.adapterVersion?.let {
                        put("adapter_version", it)
                    }
                }
                    .let { put("mediator", it) }
            }
        }.toString()

    /**
     * Converts the display's full pixel width and height with pxToDp and floors each result, so
     * fractions are dropped; for example, 411.4 becomes 411.
     */
    override fun getMaxFrameSize(): String = context.resources.displayMetrics.run {
            val width = floor(pxToDp(widthPixels, context)).toInt()
            val height = floor(pxToDp(heightPixels, context)).toInt()
            JSONObject()
                .put("width", width)
                .put("height", height)
                .toString()
        }

    /**
     * Reads the app's target SDK from its ApplicationInfo and widens it to a Float, so 34 becomes
     * 34.0.
     */
    override fun getTargetSDKVersion(): Float = context.applicationContext.applicationInfo.targetSdkVersion.toFloat()


    /**
     * On API 30 and later, subtracts the top and bottom system-bar insets from the window bounds,
     * counting the bars even while hidden; for example, 2400 - 63 - 126 = 2211. Earlier versions
     * return the default display's height with no insets subtracted.
     */
    override fun getDeviceHeight(): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

                windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                metrics.heightPixels
            }
        }

    /**
     * Width counterpart of getDeviceHeight, subtracting the left and right insets on API 30 and
     * later; for example, 1080 bounds with zero side insets stay 1080.
     */
    override fun getDeviceWidth(): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                windowMetrics.bounds.width() - insets.left - insets.right
            } else {
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                metrics.widthPixels
            }
        }

    /**
     * Returns "{}" when no Unity version is set; otherwise it returns {"unity_version": value}.
     */
    override fun getUnityParams(): String = JSONObject().apply {
            HyprMXDelegate.sdk.hyprMXMediation.unityVersion?.let {
                put("unity_version", it)
            }
        }.toString()

    /**
     * Falls back to an empty string when Settings.Secure returns null for ANDROID_ID.
     */
    override fun getAndroidId(): String {
            return Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
        }

    override fun getPersistentID(): String? = gaid

    /**
     * Returns the same floored dp JSON as getMaxFrameSize, not the pixel values from
     * getDeviceWidth and getDeviceHeight, which exclude system bars.
     */
    override fun getScreenSize(): String = getMaxFrameSize()

    override fun getGAID(): String? = gaid

    /**
     * The display density factor; for example, 2.625 means one dp spans 2.625 px.
     */
    override fun getPxRatio(): Float =  context.resources.displayMetrics.density

    /**
     * Returns the permissions the app's manifest requests as a JSON array string. A null
     * requestedPermissions array gives "[]", and a failed package lookup is logged and also gives
     * "[]".
     */
    override fun getPermissions(): String = try {
            JSONArray(
                mutableListOf<String>().apply {
                    context.packageManager
                        .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                        .requestedPermissions?.let {
                            addAll(it)
                        }
                }
            )
        } catch (e: PackageManager.NameNotFoundException) {
            HyprMXLog.d("Unable to get list of permissions from Android Manifest")
            JSONArray()
        }.toString()

    /**
     * A constant JSON string; nothing about the device is checked.
     */
    override fun getMraidSupportsString(): String = "{\"sms\":true,\"storePicture\":true,\"inlineVideo\":true,\"calendar\":true,\"tel\":true}"

    /**
     * Serializes the SDK's user extras as a JSON object string on each call.
     */
    override fun getUserExtras(): String = JSONObject(HyprMXDelegate.sdk.userExtras.toMap()).toString()

    /**
     * Returns null when the key has no entry.
     */
    override fun getUserExtra(key: String): String? {
        return HyprMXDelegate.sdk.userExtras[key]
    }

    override fun getIsLowPowerEnabled(): Boolean {
        return powerSaveModeListener.isLowPowerEnabled
    }

    override fun getConnectionType(): String = connectionInfo.connectionType()

    /**
     * Returns "{}" unless the SIM state is READY. Otherwise it returns one carrier object under
     * the key "0".
     */
    override fun getCarriers(): String =
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let {
                JSONObject().apply {
                    if (it.simState == TelephonyManager.SIM_STATE_READY) {
                        val operatorName = it.networkOperatorName
                        val operator = it.networkOperator
                        var mobileCountryCode: String? = null
                        var mobileNetworkCode: String? = null
                        // The operator code is the 3-digit MCC followed by the MNC
                        if (!TextUtils.isEmpty(operator)) {
                            // For example, the operator "310260" splits into the country code
                            // "310" and the network code "260".
                            mobileCountryCode = operator.substring(0, 3)
                            mobileNetworkCode = operator.substring(3)
                        }

                        // org.json's put with a null value leaves the key out, so an empty
                        // operator string yields an object holding only carrier_name.
                        val carrierJSONObject = JSONObject()
                            .put("carrier_name", operatorName)
                            .put("mobile_country_code", mobileCountryCode)
                            .put("mobile_network_code", mobileNetworkCode)

                        put("0", carrierJSONObject)
                    }
                }
            }.toString()


    /**
     * Reads the app's network security policy each time rather than caching it.
     */
    override fun getClearTextPermitted(): Boolean = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted

    override fun getBundleID(): String = context.packageName

    /**
     * Uses the PackageInfoFlags overload on API 33 and later and the int-flag overload before
     * that. A RuntimeException during the lookup, or a null versionName, gives "Unknown".
     */
    override fun getBundleVersion(): String = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0L))
            } else {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            }.versionName
        } catch (re: RuntimeException) {
            null
        }?: "Unknown"

    /**
     * Adds one entry per Permission value, keyed by its preference key, and passes 1 to
     * PermissionStatus.statusName when the permission is granted and 2 otherwise. If a
     * NameNotFoundException is thrown partway, the entries already added are kept and the rest are
     * missing.
     */
    override fun getUserPermissions(): String = JSONObject().apply {
            try {
                for (permission in Permission.values()) {
                    put(
                        PermissionNames.permissionPreferenceKey(permission.code),
                        PermissionStatus.statusName(
                            if (ContextCompat.checkSelfPermission(
                                    context,
                                    PermissionNames.permissionName(permission.code)
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                1
                            } else {
                                2
                            }
                        )
                    )
                }
            } catch (e: PackageManager.NameNotFoundException) {
                HyprMXLog.d("Unable to get list of permissions from Android Manifest")
            }
        }.toString()

    /**
     * Read from the SDK delegate on each call, so a changed setting shows on the next call; the
     * same holds for isTestModeEnabled.
     */
    override fun getIsAgeRestrictedUser(): Boolean {
        return HyprMXDelegate.sdk.ageRestricted
    }

    override fun isTestModeEnabled(): Boolean = HyprMXDelegate.sdk.testModeEnabled

    // The fixed values of every DeviceInfo.
    override fun getATSSettings(): Void? = DeviceInfoDefaults.getATSSettings(this)
    override fun getDeviceBrand(): String = DeviceInfoDefaults.getDeviceBrand(this)
    override fun getDeviceFingerPrint(): String = DeviceInfoDefaults.getDeviceFingerPrint(this)
    override fun getDeviceManufacturer(): String = DeviceInfoDefaults.getDeviceManufacturer(this)
    override fun getDeviceModel(): String = DeviceInfoDefaults.getDeviceModel(this)
    override fun getDeviceProduct(): String = DeviceInfoDefaults.getDeviceProduct(this)
    override fun getDeviceType(): String = DeviceInfoDefaults.getDeviceType(this)
    override fun getDistributorID(): String = DeviceInfoDefaults.getDistributorID(this)
    /**
     * DeviceInfoDefaults returns Nothing? here. Nothing? is a subtype of every nullable type, so
     * it is returned as Void? without a cast and is always null.
     */
    override fun getIOSAppOnMac(): Void? = DeviceInfoDefaults.getIOSAppOnMac(this)
    override fun getIdentifierForVendor(): Void? = DeviceInfoDefaults.getIdentifierForVendor(this)
    override fun getMSDKV(): Int = DeviceInfoDefaults.getMSDKV(this)
    override fun getMacCatalyst(): Void? = DeviceInfoDefaults.getMacCatalyst(this)
    override fun getOSVersion(): String = DeviceInfoDefaults.getOSVersion(this)
    override fun getPlatform(): String = DeviceInfoDefaults.getPlatform(this)
    override fun getPrivacyTrackingStatus(): Void? = DeviceInfoDefaults.getPrivacyTrackingStatus(this)
    override fun getSDKVersion(): String = DeviceInfoDefaults.getSDKVersion(this)
    override fun getSKAdNetworkItems(): Void? = DeviceInfoDefaults.getSKAdNetworkItems(this)
    override fun getScreenTraits(): Void? = DeviceInfoDefaults.getScreenTraits(this)
    override fun getSupportedInterfaceSettings(): Void? = DeviceInfoDefaults.getSupportedInterfaceSettings(this)
    override fun getSupportsMultipleScenes(): Void? = DeviceInfoDefaults.getSupportsMultipleScenes(this)
    override fun getSupportsMultipleWindow(): Boolean = DeviceInfoDefaults.getSupportsMultipleWindow(this)
    override fun getXcodeVersion(): Void? = DeviceInfoDefaults.getXcodeVersion(this)
}
