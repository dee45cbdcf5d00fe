/*
 * Adapts BlueXSdk interstitial ads to the TradPlus TPInterstitialAdapter contract. loadCustomAd
 * reads placementId, initializes DMSdkManager and requests an interaction ad. The request reports
 * in two stages, and only a successful render stores templateAd, attaches the event listener and
 * reports a load. Showing is driven by showAd on the current TradPlus activity. Display events go
 * to mShowListener, and a close destroys the ad through clean(), after which isReady() is false.
 * Load errors are converted to a TPError by notifyLoadFailed.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.support.ViewVisibility;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

/**
 * @describe: 插屏 适配器
 **/
public class TPInteractionAPd extends TPInterstitialAdapter {
    public String placementId;
    public final String logPrefix = "TradPlus插屏-PD->";

    /**
     * Set in onRenderSuccess and cleared by clean(). Both isReady() and showAd() depend on it.
     */
    public BXTemplateAd templateAd;

    public TPInteractionAPd() {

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
    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        try {
            //解析参数
            Log.i("BX_SDK_ADS", logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = "
                    + (localExtra == null ? "" : localExtra.toString()));
            // placementId is read only from serverExtra. A missing key fails the load, but a key
            // that maps to null still requests with a null id.
            if (serverExtra != null && serverExtra.containsKey("placementId")) {
                placementId = serverExtra.get("placementId");
                Log.i("BX_SDK_ADS", logPrefix + "codeId: " + placementId);
            } else {
                notifyLoadFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            //初始化参数
            DMSdkManager.getInstance().initSdk(context, localExtra);
            //发起请求
            InternalAdConfig config = InternalAdConfig.create(placementId, "tradpluspd");
            // The result arrives in stages: load, then render. Either failing stage ends the load.
            BlueXSdk.getInstance().loadInteractionAd(context, config, new BXInteractionAdListener() {
                // Intentionally empty, because loaded is reported only once rendering succeeds.
                @Override
                public void onLoadSuccess(BXTemplateAd bxTemplateAd) {

                }

                @Override
                public void onRenderSuccess(BXTemplateAd ad) {
                    // When the ad or the listener is null, the render success is dropped and
                    // nothing is reported.
                    if (ad != null && mLoadAdapterListener != null) {
                        templateAd = ad;
                        // Marks the ad as won at its own bid price.
                        ad.biddingSuccess(ad.getBidPrice());
                        ad.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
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

                            // clean() runs first, so the ad is destroyed and templateAd is null
                            // before onAdClosed is reported. Any later isReady() returns false.
                            @Override
                            public void onAdClose() {
                                clean();
                                if (mShowListener != null) {
                                    mShowListener.onAdClosed();
                                }
                            }

                            @Override
                            public void onAdVideoStart() {
                                if (mShowListener != null) {
                                    mShowListener.onAdVideoStart();
                                }
                            }

                            @Override
                            public void onAdVideoEnd() {
                                if (mShowListener != null) {
                                    mShowListener.onAdVideoEnd();
                                }
                            }

                            // A playback error goes to the show listener as a video error with the
                            // NETWORK_ERROR code, not as a load failure.
                            @Override
                            public void onVideoError() {
                                if (mShowListener != null) {
                                    TPError error = new TPError("Didn't find valid adv.Show Failed");
                                    error.setErrorCode(String.valueOf(BxErrorCode.NETWORK_ERROR.getCode()));
                                    error.setErrorMessage("播放失败");
                                    mShowListener.onAdVideoError(error);
                                }
                            }
                        });
                        // No ad object is handed over. Display goes through showAd() using the
                        // stored templateAd.
                        mLoadAdapterListener.loadAdapterLoaded(null);
                    }
                }

                @Override
                public void onLoadFailed(int code, String message) {
                    notifyLoadFailed(AdError.create(code, message));
                }

                // A render failure is reported the same way as a load failure.
                @Override
                public void onRenderFailed(int code, String message) {
                    notifyLoadFailed(AdError.create(code, message));
                }
            });
        } catch (Throwable e) {
            // The message includes the throwable's toString, and withCause keeps the throwable on
            // the AdError.
            notifyLoadFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + e).withCause(e));
        }
    }

    /**
     * Logs, then reports a TPError carrying the BlueX code as a string and its message, but only
     * when mLoadAdapterListener is set.
     */
    public final void notifyLoadFailed(AdError adError) {
        Log.e("BX_SDK_ADS", logPrefix + adError.getErrorMessage());
        if (mLoadAdapterListener != null) {
            TPError error = new TPError("Third-party network failed to provide an ad.");
            error.setErrorCode(String.valueOf(adError.getErrorCode()));
            error.setErrorMessage(adError.getErrorMessage());
            mLoadAdapterListener.loadAdapterLoadFailed(error);
        }
    }

    /**
     * True only when an ad is stored and that ad reports itself ready. It is false before a render
     * success and after clean().
     */
    @Override
    public boolean isReady() {
        return templateAd != null && templateAd.isReady();
    }

    /**
     * The activity comes from GlobalTradPlus. If no ad is stored or the activity fails the
     * validity check, this returns without showing and without notifying any listener.
     */
    @Override
    public void showAd() {
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        if (templateAd != null && ViewVisibility.isActivityValid(activity)) {
            templateAd.showInteractionAd(activity);
        }
    }

    /**
     * Destroys the ad and nulls the field. It runs both from TradPlus and from onAdClose, and
     * repeated calls do nothing.
     */
    @Override
    public void clean() {
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }
}
