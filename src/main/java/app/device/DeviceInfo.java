package app.device;

import android.content.pm.PackageManager;

import com.hyprmx.android.sdk.annotation.RetainMethodSignature;

import org.json.JSONException;

/**
 * Interface to define DeviceInfo implementation.
 */
public interface DeviceInfo {

    /**
     * returns the android id.
     *
     * @return the android id.
     */
    @RetainMethodSignature
    String getAndroidId();

    /**
     * returns the GAID.
     *
     * @return the GAID.
     */
    @RetainMethodSignature
    String getGAID();


    /**
     * returns the optout status of the GAID.
     *
     * @return the optout status of the GAID.
     */
    @RetainMethodSignature
    boolean getAdIdOptedOut();

    /**
     * returns the Platform info.
     *
     * @return the platform.
     */
    @RetainMethodSignature
    String getPlatform();

    /**
     * returns the SDK version.
     *
     * @return the SDK version.
     */
    @RetainMethodSignature
    String getSDKVersion();

    /**
     * returns the OS version.
     *
     * @return the OS version.
     */
    @RetainMethodSignature
    String getOSVersion();

    /**
     * returns the device type.
     *
     * @return the device type.
     */
    @RetainMethodSignature
    String getDeviceType();

    /**
     * returns the bundle id.
     *
     * @return the bundle id.
     */
    @RetainMethodSignature
    String getBundleID();

    /**
     * returns the distributor id.
     *
     * @return the distributor id.
     */
    @RetainMethodSignature
    String getDistributorID();

    /**
     * returns the bundle version.
     *
     * @return the bundle version.
     * @throws PackageManager.NameNotFoundException
     */
    @RetainMethodSignature
    String getBundleVersion() throws PackageManager.NameNotFoundException;

    /**
     * returns the connection type.
     *
     * @return the connection type.
     */
    @RetainMethodSignature
    String getConnectionType();

    /**
     * returns the persistent id.
     *
     * @return the persistent id.
     */
    @RetainMethodSignature
    String getPersistentID();

    /**
     * returns test mode status
     *
     * @return whether test mode is enabled.
     */
    @RetainMethodSignature
    boolean isTestModeEnabled();

    /**
     * returns the pixel ratio.
     *
     * @return the pixel ratio.
     */
    @RetainMethodSignature
    float getPxRatio();

    /**
     * returns the screen size.
     *
     * @return the screen size.
     */
    @RetainMethodSignature
    String getScreenSize() throws JSONException;

    /**
     * Get the max frame size.
     *
     * @return the max frame size
     */
    @RetainMethodSignature
    String getMaxFrameSize() throws JSONException;

    /**
     * Get the user extras.
     *
     * @return the user extras
     */
    @RetainMethodSignature
    String getUserExtras();

    /**
     * Returns the permissions state.
     *
     * @return the permissions state.
     */
    @RetainMethodSignature
    String getPermissions();

    /**
     * Returns the mediation parameters encoded as JSON.
     *
     * @return mediation parameters encoded as JSON.
     */
    @RetainMethodSignature
    String getMediationParams() throws JSONException;

    /**
     * Returns the device brand.
     *
     * @return the device brand
     */
    @RetainMethodSignature
    String getDeviceBrand();

    /**
     * Returns the device model.
     *
     * @return the device model
     */
    @RetainMethodSignature
    String getDeviceModel();

    /**
     * Returns the device product code name.
     *
     * @return the device product code name
     */
    @RetainMethodSignature
    String getDeviceProduct();

    /**
     * Returns the device's manufacturer.
     *
     * @return the device's manufacturer
     */
    @RetainMethodSignature
    String getDeviceManufacturer();

    /**
     * Returns the device's user permissions.
     *
     * @return the device's user permissions
     */
    @RetainMethodSignature
    String getUserPermissions() throws JSONException;

    /**
     * Returns the mraid supports string
     */
    @RetainMethodSignature
    String getMraidSupportsString();

    /**
     * Get Low Power mode status
     *
     * @return Boolean indicating if low power mode is enabled
     */
    @RetainMethodSignature
    boolean getIsLowPowerEnabled();

    /**
     * Check for ageRestrictedUser status
     *
     * @return Boolean indicating if the user is age restricted
     */
    @RetainMethodSignature
    boolean getIsAgeRestrictedUser();

    /**
     * Check if the app supports multiple windowed instances
     *
     * @return Boolean indicating if the app supports multiple windows
     */
    @RetainMethodSignature
    boolean getSupportsMultipleWindow();

    /**
     * Check if the app can use clear text http
     *
     * @return Boolean indicating if the app can use clear text http
     */
    @RetainMethodSignature
    boolean getClearTextPermitted();

    /**
     * Get MSDKver
     *
     * @return Integer representing MSDKver
     */
    @RetainMethodSignature
    int getMSDKV();

    /**
     * Get device width
     *
     * @return Integer device width
     */
    @RetainMethodSignature
    int getDeviceWidth();

    /**
     * Get device height
     *
     * @return Integer device height
     */
    @RetainMethodSignature
    int getDeviceHeight();

    /**
     * Get target sdk version
     *
     * @return the target sdk version
     */
    @RetainMethodSignature
    float getTargetSDKVersion();

    /**
     * Get carriers
     *
     * @return the carriers
     */
    @RetainMethodSignature
    String getCarriers() throws JSONException;

    /**
     * Get a user extra by key
     *
     * @return The user extra
     */
    @RetainMethodSignature
    String getUserExtra(String keyString);

    /**
     * Get device fingerprint
     *
     * @return the Devices fingerprint
     */
    @RetainMethodSignature
    String getDeviceFingerPrint();

    /**
     * Get the Unity parameters
     *
     * @return The Unity parameters
     */
    @RetainMethodSignature
    String getUnityParams() throws JSONException;

    /**
     * iOS Specific - Get the app level multiple scene support flag for an application.
     * Null for android.
     *
     * @return the bool flag representing whether this app supports multiple scene feature.
     */
    @RetainMethodSignature
    Void getSupportsMultipleScenes();

    /**
     * iOS Specific - Get the app level iOSApp On macOS for an application.
     * Null for android.
     *
     * @return the bool flag representing whether this iOS app is running on macOS.
     */
    @RetainMethodSignature
    Void getIOSAppOnMac();

    /**
     * iOS Specific - Get the app level atsSettings for an application.
     * Null for android.
     */
    @RetainMethodSignature
    Void getATSSettings();

    /**
     * iOS Specific - Get the app level PrivacyTrackingStatus for an application.
     * Null for android.
     */
    @RetainMethodSignature
    Void getPrivacyTrackingStatus();

    /**
     * iOS Specific - Get the iOS App vendor identifier.
     * Null for android.
     *
     * @return the vendor identifier.
     */
    @RetainMethodSignature
    Void getIdentifierForVendor();

    /**
     * iOS Specific - Supported Interface Orientation.
     *
     * @return the supportedInterfaceOrientation.
     */
    @RetainMethodSignature
    Void getSupportedInterfaceSettings();

    /**
     * iOS Specific - support for macCatalyst device.
     *
     * @return boolean for macCatalyst device.
     */
    @RetainMethodSignature
    Void getMacCatalyst();

    /**
     * iOS Specific - ScreenTraits properties.
     *
     * @return the screen properties.
     */
    @RetainMethodSignature
    Void getScreenTraits();

    /**
     * iOS Specific - Skadnetwork items.
     *
     * @return skadnetwork items.
     */
    @RetainMethodSignature
    Void getSKAdNetworkItems();

    /**
     * iOS Specific - Xcode version.
     *
     * @return Xcode version.
     */
    @RetainMethodSignature
    Void getXcodeVersion();
}
