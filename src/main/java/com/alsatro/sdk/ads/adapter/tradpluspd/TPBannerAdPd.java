/*
 * Adapts BlueXSdk banner loading to the TradPlus TPBannerAdapter contract. loadCustomAd reads
 * placementId from serverExtra, initializes DMSdkManager with localExtra, then asks BlueXSdk for a
 * banner. On success it wraps the template view in a TPBannerAdImpl, relays show, close and click
 * events to it, and reports it through mLoadAdapterListener. All failures pass through
 * failWithMessage or failWithError, which turn an AdError into a TPError. templateAd holds the
 * loaded ad until clean() destroys it.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import android.content.Context;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

/**
 * @describe : 横幅适配器
 **/
public class TPBannerAdPd extends TPBannerAdapter {
    /**
     * Overwritten on each load whose serverExtra has the key, then used to build the request
     * config.
     */
    public String placementId;
    public final String logPrefix = "TradPlus-Banner-PD->";

    /**
     * Set only in onSuccess. It is kept so that clean() can destroy the ad, and it is null before
     * a success and after clean().
     */
    public BXTemplateAd templateAd;

    public TPBannerAdPd() {

    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        // Catches anything thrown while parsing, initializing the SDK or starting the request, and
        // reports it as REQUEST_FAILED with a formatted message.
        try {
            //解析参数
            Log.i("BX_SDK_ADS", logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = "
                    + (localExtra == null ? "" : localExtra.toString()));
            // placementId is read only from serverExtra. A missing key fails the load, but a key
            // that maps to null still goes on and requests with a null id.
            if (serverExtra != null && serverExtra.containsKey("placementId")) {
                placementId = serverExtra.get("placementId");
                Log.i("BX_SDK_ADS", logPrefix + "codeId = " + placementId);
            } else {
                failWithMessage("服务端配置为空,无法获取广告位Id");
                return;
            }
            //初始化参数
            DMSdkManager.getInstance().initSdk(context, localExtra);
            //发起请求
            InternalAdConfig adConfig = InternalAdConfig.create(placementId, "tradpluspd");
            // The request's result comes back later through onSuccess or onFailed, not as a return
            // value.
            BlueXSdk.getInstance().loadBannerAd(context, adConfig, new BXBannerAdListener() {
                @Override
                public void onSuccess(BXTemplateAd ad) {
                    // When the ad or the listener is null, this callback does nothing, so neither
                    // loaded nor failed is reported.
                    if (ad != null && mLoadAdapterListener != null) {
                        try {
                            templateAd = ad;
                            // Marks the ad as won at its own bid price before it is handed on.
                            ad.biddingSuccess(ad.getBidPrice());
                            // The template view is the content TradPlus will display. The first
                            // constructor argument is passed as null.
                            TPBannerAdImpl adImpl = new TPBannerAdImpl(null, ad.getTemplateView());
                            // Forwards the ad's lifecycle events to adImpl's adShown, adClosed and
                            // adClicked.
                            ad.setTemplateAdListener(new BXTemplateAd.AdListener() {
                                @Override
                                public void onAdShow() {
                                    if (adImpl != null) {
                                        adImpl.adShown();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    if (adImpl != null) {
                                        adImpl.adClosed();
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    if (adImpl != null) {
                                        adImpl.adClicked();
                                    }
                                }
                            });
                            // Loaded is reported only after the listener is wired. If any earlier
                            // step in this block throws, the catch reports a failure instead.
                            mLoadAdapterListener.loadAdapterLoaded(adImpl);
                        } catch (Throwable e) {
                            failWithMessage("广告请求成功后处理出现异常: "+e);
                        }
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // The BlueX code and message are carried through AdError into the TPError.
                    failWithError(AdError.create(code, message));
                }
            });
        } catch (Throwable e) {
            failWithError(AdError.create(BxErrorCode.REQUEST_FAILED, ExceptionMessageFormatter.format("广告请求异常: ",e)));
        }
    }

    /**
     * Wraps a plain message with the REQUEST_FAILED code.
     */
    public final void failWithMessage(String message){
        failWithError(AdError.create(BxErrorCode.REQUEST_FAILED,message));
    }

    /**
     * Always logs. The TPError then gets a fixed description, the BlueX code as a decimal string
     * (code 5 becomes "5") and the BlueX message. If mLoadAdapterListener is null, only the log
     * happens.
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

    /**
     * Destroys the ad and clears the field, so a second call does nothing.
     */
    @Override
    public void clean() {
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }
}
