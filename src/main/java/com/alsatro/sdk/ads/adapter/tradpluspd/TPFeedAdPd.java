/*
 * Adapts BlueXSdk feed (native) ads to the TradPlus TPNativeAdapter contract. loadCustomAd takes
 * placementId from serverExtra and an optional bx_close_native_view_click flag from localExtra. It
 * initializes DMSdkManager and requests a feed ad whose config carries that flag. A loaded
 * BXNativeAd is stored for clean() and handed to mLoadAdapterListener wrapped in a TPNativeAd.
 * Every failure is converted to a TPError by failWithError.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import android.content.Context;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.adapter.tradplus.TPNativeAd;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

/**
 * @describe: Feed(信息流)适配器
 **/
public class TPFeedAdPd extends TPNativeAdapter {
    public String placementId;
    public final String logPrefix = "TradPlus信息流-PD->";

    public BXNativeAd nativeAd;
    /**
     * Defaults to false and is overwritten only when localExtra has the key. If a later load on
     * the same instance lacks the key, the earlier value is kept.
     */
    public boolean closeNativeViewClick = false;

    public TPFeedAdPd() {

    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        try {
            //解析参数
            Log.i("BX_SDK_ADS", logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = "
                    + (localExtra == null ? "" : localExtra.toString()));
            // placementId is read only from serverExtra. A missing key fails the load, but a key
            // that maps to null still requests with a null id.
            if (serverExtra != null && serverExtra.containsKey("placementId")) {
                placementId = serverExtra.get("placementId");
                // The value is cast and unboxed. A non-Boolean value throws ClassCastException and
                // a null value throws NullPointerException; the outer catch reports either one as
                // REQUEST_FAILED.
                if (localExtra != null && localExtra.containsKey("bx_close_native_view_click")) {
                    closeNativeViewClick = (boolean) localExtra.get("bx_close_native_view_click");
                }
                Log.i("BX_SDK_ADS", logPrefix + "codeId = " + placementId);
            } else {
                failWithMessage("服务端配置为空,无法获取广告位Id");
                return;
            }
            //初始化参数
            DMSdkManager.getInstance().initSdk(context, localExtra);
            //发起请求
            BXAdConfig adConfig = InternalAdConfig.create(placementId, "tradpluspd");
            adConfig.setCloseNativeViewClick(closeNativeViewClick);
            BlueXSdk.getInstance().loadFeedNativeAd(context, adConfig, new BXNativeAdListener() {
                @Override
                public void onSuccess(BXNativeAd ad) {
                    // When the ad or the listener is null, nothing is reported.
                    if (ad != null && mLoadAdapterListener != null) {
                        nativeAd = ad;
                        // The wrapper gets both the context and the ad, and it is what TradPlus
                        // receives as the loaded native ad.
                        mLoadAdapterListener.loadAdapterLoaded(new TPNativeAd(context, ad));
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // The BlueX failure code and message pass unchanged into the TPError.
                    failWithError(AdError.create(code, message));
                }
            });
        } catch (Throwable e) {
            failWithError(AdError.create(BxErrorCode.REQUEST_FAILED, ExceptionMessageFormatter.format("广告请求异常 : ", e)));
        }
    }

    public final void failWithMessage(String message) {
        failWithError(AdError.create(BxErrorCode.REQUEST_FAILED, message));
    }

    /**
     * Logs, then reports a TPError with a fixed description, the numeric code as a string and the
     * BlueX message, but only if the listener is set.
     */
    public final void failWithError(AdError adError) {
        Log.e("BX_SDK_ADS", logPrefix + adError.getErrorMessage());
        if (mLoadAdapterListener != null) {
            TPError error = new TPError("Third-party network failed to provide an ad.");
            error.setErrorCode(String.valueOf(adError.getErrorCode()));
            error.setErrorMessage(adError.getErrorMessage());
            mLoadAdapterListener.loadAdapterLoadFailed(error);
        }
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public void clean() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
