/*
 * Runs a BlueX splash ad as a TradPlus client-side bidding adapter. getC2SBidding reads
 * placementId from serverExtra and an optional size from localExtras, then loads the splash. When
 * the load succeeds it keeps the ad, reports its price and sets biddingReady. The same load
 * listener also forwards show, click and close to mShowListener, so loadCustomAd only reports that
 * the adapter is loaded. showAd confirms the win, once TradPlus has picked the ad, and draws the ad
 * into the container TradPlus supplies.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.AdError;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;

import java.util.HashMap;
import java.util.Map;

import com.alsatro.sdk.callbacks.SplashListenerBridge;

public class TPSplashAd extends TPSplashAdapter {

    /**
     * Assigned only in onLoadSuccess when both the ad and the token listener are present, and
     * destroyed and cleared by clean.
     */
    public BXTemplateAd templateAd;
    public TPBaseAdapter.OnC2STokenListener c2sTokenListener;
    /**
     * Set once a price is reported. It lets loadCustomAd report success, and both onAdClose and
     * clean clear it.
     */
    public boolean biddingReady;
    public String placementId;
    public final String logTag = "TradPlus开屏->";
    /**
     * The size defaults to 0 when localExtras gives none. These fields are never reset, so a value
     * from an earlier call carries over into later requests.
     */
    public int width = 0;
    public int height = 0;


    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtra, TPBaseAdapter.OnC2STokenListener c2sTokenListener) {
        try {
            this.c2sTokenListener = c2sTokenListener;
            Log.i("BX_SDK_ADS", logTag + "发起bidding竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtras == null ? "" : localExtras.toString()));
            // A missing placementId fails the bid with REQUEST_FAILED before any size parsing or
            // SDK initialisation.
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                notifyBiddingFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            placementId = serverExtra.get("placementId");
            if (localExtras != null && localExtras.size() > 0) {
                if (localExtras.containsKey("bx_splash_width")) {
                    // Each value is cast to Integer, so "bx_splash_width" mapped to 1080 gives
                    // width 1080. A value of another type throws and is caught below as a request
                    // failure.
                    this.width = (Integer) localExtras.get("bx_splash_width");
                }
                if (localExtras.containsKey("bx_splash_height")) {
                    this.height = (Integer) localExtras.get("bx_splash_height");
                }
            }
            Log.i("BX_SDK_ADS", logTag + "codeId = " + placementId);
            DMSdkManager.getInstance().initSdk(context, localExtras);
            BXAdConfig adConfig = InternalAdConfig.create(placementId, "tradplus");
            // The size is applied to the config before loading, so the ad is requested at these
            // dimensions, or 0 by 0 when none were given.
            adConfig.setTemplateViewSize(width, height);
            BlueXSdk.getInstance().loadSplashAd(context, adConfig, new BXSplashAdListener() {
                @Override
                public void onError(BxError error) {
                    // The BxError overload is delegated to SplashListenerBridge with this
                    // listener, while the int overload below reports straight to TradPlus.
                    SplashListenerBridge.dispatchError(this, error);
                }

                @Override
                public void onLoadSuccess(BXTemplateAd ad) {
                    // With a null ad or no token listener nothing is stored and biddingReady stays
                    // false, so loadCustomAd will not report success.
                    if (ad == null || TPSplashAd.this.c2sTokenListener == null) {
                        return;
                    }
                    templateAd = ad;
                    double ecpm = ad.getBidPrice();
                    Map<String, Object> map = new HashMap<>();
                    map.put("ecpm", ecpm);
                    TPSplashAd.this.c2sTokenListener.onC2SBiddingResult(map);
                    biddingReady = true;
                }

                @Override
                public void onError(int code, String msg) {
                    if (TPSplashAd.this.c2sTokenListener != null) {
                        // The integer code is turned into a string by concatenation, for example
                        // 40001 becomes "40001".
                        TPSplashAd.this.c2sTokenListener.onC2SBiddingFailed(code + "", msg);
                    }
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
                public void onAdClose(int type) {
                    // Closing clears the flag but leaves templateAd in place; only clean destroys
                    // it.
                    biddingReady = false;
                    if (mShowListener != null) {
                        mShowListener.onAdClosed();
                    }
                }
            });
        } catch (Throwable th) {
            notifyBiddingFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + th).withCause(th));
        }
    }

    @Override
    public void setLossNotifications(String winnerEcpm, String localExtraECPMLevel, String thirdExtraLoss) {
        // The base class records the loss first. Then the ad is told the winning price, as in the
        // rewarded adapter.
        super.setLossNotifications(winnerEcpm, localExtraECPMLevel, thirdExtraLoss);
        try {
            if (templateAd != null && !TextUtils.isEmpty(winnerEcpm)) {
                // An empty winnerEcpm skips the call. A non-numeric one throws inside the try and
                // is reported instead of propagating.
                templateAd.biddingFailed(Double.valueOf(winnerEcpm), 0);
            }
        } catch (Throwable th) {
            ErrorReporter.report("TradPlus开屏->竞价失败回调处理异常: ", th);
        }
    }

    public final void notifyBiddingFailed(AdError error) {
        Log.e("BX_SDK_ADS", logTag + error.getErrorMessage());
        if (c2sTokenListener != null) {
            c2sTokenListener.onC2SBiddingFailed(String.valueOf(error.getErrorCode()), error.getErrorMessage());
        }
    }

    @Override
    public void clean() {
        biddingReady = false;
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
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
    public boolean isReady() {
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtra) {
        // When no bid has completed, the call returns without any callback, leaving TradPlus
        // without a load result from this adapter.
        if (biddingReady && mLoadAdapterListener != null) {
            SdkLogger.debug(logTag + "竞价完成,回调请求成功");
            mLoadAdapterListener.loadAdapterLoaded(null);
        }
    }


    @Override
    public void showAd() {
        // Both the ad and the inherited container must be present; otherwise showAd does nothing
        // and reports no error.
        if (templateAd != null && mAdContainerView != null) {
            // The win is confirmed at the ad's own price only now, after the auction.
            templateAd.biddingSuccess(templateAd.getBidPrice());
            templateAd.showSplashAd(mAdContainerView);
        }
    }

}
