/*
 * Adapts a TradPlus splash slot to splash ads loaded through BlueXSdk. loadCustomAd takes the
 * placement id from the server extras and an optional template size from the local extras,
 * initialises DMSdkManager, and reports the ad loaded as soon as BlueXSdk delivers it. showAd
 * renders it into the container view supplied by the TradPlus base class, and show, click and
 * close events are forwarded to the show listener. Failures are turned into TPError by
 * notifyLoadFailed.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import android.content.Context;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

import com.alsatro.sdk.callbacks.SplashListenerBridge;

public class TPSplashAdPd extends TPSplashAdapter {
    public final String logPrefix = "TradPlus开屏-PD->";
    public String placementId;
    public BXTemplateAd ad;
    public int width = 0;
    public int height = 0;

    public boolean isReady() {
        return this.ad != null && this.ad.isReady();
    }

    /*
     * show the ad page
     */
    public void showAd() {
        // Needs both a loaded ad and mAdContainerView from the base class; if either is missing
        // the call does nothing.
        if (ad != null && mAdContainerView != null) {
            ad.showSplashAd(mAdContainerView);
        }
    }

    public void clean() {
        if (this.ad != null) {
            ad.destroy();
            this.ad = null;
        }
    }

    /*
     *
     * 提供三方sdk名字
     */
    public String getNetworkName() {
        return "BlueX";
    }

    /*
     * 返回三方sdk版本号
     */
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    /*
     * 加载广告
     */
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        // 发起非竞价请求
        try {
            Log.i("BX_SDK_ADS", "TradPlus开屏-PD->发起非竞价请求" + ",serverExtra =" + (serverExtra != null ? serverExtra.toString() : "") + " ,\nlocalExtra = " + (localExtra != null ? localExtra.toString() : ""));
            if (serverExtra != null && serverExtra.containsKey("placementId")) {
                placementId = serverExtra.get("placementId");
                // width and height are not reset here, so an absent key keeps the value from an
                // earlier load on the same instance, starting from 0.
                if (localExtra != null && localExtra.size() > 0) {
                    if (localExtra.containsKey("bx_splash_width")) {
                        // The cast unboxes the value, so a null or non-Integer value throws, and
                        // the outer catch reports it as REQUEST_FAILED.
                        width = (int) localExtra.get("bx_splash_width");
                    }
                    if (localExtra.containsKey("bx_splash_height")) {
                        height = (int) localExtra.get("bx_splash_height");
                    }
                }
                Log.i("BX_SDK_ADS", "TradPlus开屏-PD->" + "codeId = " + placementId);
                DMSdkManager.getInstance().initSdk(context, localExtra);
                BXAdConfig adConfig = InternalAdConfig.create(placementId, "tradpluspd");
                // With no size keys in the local extras this passes 0 by 0.
                adConfig.setTemplateViewSize(width, height);
                BlueXSdk.getInstance().loadSplashAd(context, adConfig, new BXSplashAdListener() {
                    @Override
                    public void onLoadSuccess(BXTemplateAd bxAd) {
                        if (bxAd != null && null != mLoadAdapterListener) {
                            TPSplashAdPd.this.ad = bxAd;
                            ad.biddingSuccess(ad.getBidPrice());
                            mLoadAdapterListener.loadAdapterLoaded(null);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        notifyLoadFailed(AdError.create(code, message));
                    }

                    @Override
                    public void onError(BxError error) {
                        SplashListenerBridge.dispatchError(this,error);
                    }

                    @Override
                    public void onAdShow() {
                        if (mShowListener != null) {
                            mShowListener.onAdShown();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (mShowListener != null) {
                            mShowListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose(int closeType) {
                        if (mShowListener != null) {
                            mShowListener.onAdClosed();
                        }
                    }
                });
            } else {
                notifyLoadFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
            }
        } catch (Throwable throwable) {
            // The throwable only appears in the formatted message text; no cause is attached to
            // the error.
            notifyLoadFailed(AdError.create(BxErrorCode.REQUEST_FAILED, ExceptionMessageFormatter.format("广告请求异常 : " , throwable)));
        }
    }

    /**
     * Always logs; the code goes to the load listener as a decimal string together with the
     * message, and only when a listener is set.
     */
    public final void notifyLoadFailed(AdError error) {
        Log.e("BX_SDK_ADS", "TradPlus开屏-PD->" + error.getErrorMessage());
        if (mLoadAdapterListener != null) {
            TPError tpError = new TPError("Third-party network failed to provide an ad.");
            tpError.setErrorCode(String.valueOf(error.getErrorCode()));
            tpError.setErrorMessage(error.getErrorMessage());
            mLoadAdapterListener.loadAdapterLoadFailed(tpError);
        }
    }

    /**
     * Reports a failure with the REQUEST_FAILED code and the given message through
     * notifyLoadFailed.
     */
    public final void notifyRequestFailed(String message) {
        notifyLoadFailed(AdError.create(BxErrorCode.REQUEST_FAILED, message));
    }

}
