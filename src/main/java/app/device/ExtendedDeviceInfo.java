/*
 * Redeclares the DeviceInfo getters unchanged, each with RetainMethodSignature and @Override, so
 * code holding an ExtendedDeviceInfo sees the same contract of string, boolean, numeric and
 * Void-returning queries about the device, app and user. A concrete implementation must supply
 * every getter, including the iOS-specific Void ones.
 */
package app.device;

import android.content.pm.PackageManager;

import com.hyprmx.android.sdk.annotation.RetainMethodSignature;

import org.json.JSONException;

/**
 * Extends DeviceInfo, redeclaring all of its methods.
 */
public interface ExtendedDeviceInfo extends DeviceInfo {

    @RetainMethodSignature
    @Override
    String getAndroidId();

    @RetainMethodSignature
    @Override
    String getGAID();

    @RetainMethodSignature
    @Override
    boolean getAdIdOptedOut();

    @RetainMethodSignature
    @Override
    String getPlatform();

    @RetainMethodSignature
    @Override
    String getSDKVersion();

    @RetainMethodSignature
    @Override
    String getOSVersion();

    @RetainMethodSignature
    @Override
    String getDeviceType();

    @RetainMethodSignature
    @Override
    String getBundleID();

    @RetainMethodSignature
    @Override
    String getDistributorID();

    /**
     * An overriding declaration may not widen its throws clause, so this and the other
     * exception-declaring getters can throw nothing beyond what DeviceInfo declares for them.
     */
    @RetainMethodSignature
    @Override
    String getBundleVersion() throws PackageManager.NameNotFoundException;

    @RetainMethodSignature
    @Override
    String getConnectionType();

    @RetainMethodSignature
    @Override
    String getPersistentID();

    @RetainMethodSignature
    @Override
    boolean isTestModeEnabled();

    @RetainMethodSignature
    @Override
    float getPxRatio();

    @RetainMethodSignature
    @Override
    String getScreenSize() throws JSONException;

    @RetainMethodSignature
    @Override
    String getMaxFrameSize() throws JSONException;

    @RetainMethodSignature
    @Override
    String getUserExtras();

    @RetainMethodSignature
    @Override
    String getPermissions();

    @RetainMethodSignature
    @Override
    String getMediationParams() throws JSONException;

    @RetainMethodSignature
    @Override
    String getDeviceBrand();

    @RetainMethodSignature
    @Override
    String getDeviceModel();

    @RetainMethodSignature
    @Override
    String getDeviceProduct();

    @RetainMethodSignature
    @Override
    String getDeviceManufacturer();

    @RetainMethodSignature
    @Override
    String getUserPermissions() throws JSONException;

    @RetainMethodSignature
    @Override
    String getMraidSupportsString();

    @RetainMethodSignature
    @Override
    boolean getIsLowPowerEnabled();

    @RetainMethodSignature
    @Override
    boolean getIsAgeRestrictedUser();

    @RetainMethodSignature
    @Override
    boolean getSupportsMultipleWindow();

    @RetainMethodSignature
    @Override
    boolean getClearTextPermitted();

    @RetainMethodSignature
    @Override
    int getMSDKV();

    @RetainMethodSignature
    @Override
    int getDeviceWidth();

    @RetainMethodSignature
    @Override
    int getDeviceHeight();

    @RetainMethodSignature
    @Override
    float getTargetSDKVersion();

    /**
     * Like getScreenSize, getMaxFrameSize, getMediationParams, getUserPermissions and
     * getUnityParams, this declares JSONException, so callers must handle it even though the
     * result is a String.
     */
    @RetainMethodSignature
    @Override
    String getCarriers() throws JSONException;

    /**
     * The only getter taking an argument: the key selects a single user extra, whereas
     * getUserExtras takes no key.
     */
    @RetainMethodSignature
    @Override
    String getUserExtra(String keyString);

    @RetainMethodSignature
    @Override
    String getDeviceFingerPrint();

    @RetainMethodSignature
    @Override
    String getUnityParams() throws JSONException;

    /**
     * Void has no instances, so implementations of this and the following Void getters can only
     * return null, matching the DeviceInfo note that these are null on Android.
     */
    @RetainMethodSignature
    @Override
    Void getSupportsMultipleScenes();

    @RetainMethodSignature
    @Override
    Void getATSSettings();

    @RetainMethodSignature
    @Override
    Void getPrivacyTrackingStatus();

    @RetainMethodSignature
    @Override
    Void getIdentifierForVendor();

    @RetainMethodSignature
    @Override
    Void getSupportedInterfaceSettings();

    @RetainMethodSignature
    @Override
    Void getMacCatalyst();

    /**
     * getIOSAppOnMac sits here rather than beside getSupportsMultipleScenes as in DeviceInfo;
     * declaration order does not affect the contract.
     */
    @RetainMethodSignature
    @Override
    Void getIOSAppOnMac();

    @RetainMethodSignature
    @Override
    Void getScreenTraits();

    @RetainMethodSignature
    @Override
    Void getSKAdNetworkItems();

    @RetainMethodSignature
    @Override
    Void getXcodeVersion();
}
