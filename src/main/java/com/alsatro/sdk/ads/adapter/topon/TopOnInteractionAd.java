/*
 * Connects a BlueX interstitial to the ThinkUp mediation interstitial adapter through client-side
 * bidding. startBiddingRequest reads the slot id, initialises the SDK and loads an interstitial.
 * The bid is answered only after the ad has rendered, when it is stored in interactionAd and its
 * price is reported. Afterwards the mediation layer checks isAdReady and calls show, which
 * attaches listeners that forward click, close, show and video events to mImpressListener before
 * displaying the ad. interactionAd is the state shared between bidding and display.
 */
package com.alsatro.sdk.ads.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;
import java.util.UUID;

public class TopOnInteractionAd extends CustomInterstitialAdapter {
    public String codeId;
    /**
     * Assigned only on render success. It is null until then.
     */
    public BXTemplateAd interactionAd;
    public final String logTag = "TopOn插屏->";


    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final TUBiddingListener listener) {


        try {
            Log.i("BX_SDK_ADS", logTag + "发起bidding竞价请求" + ",serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));

            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                // A non-String slot value throws, and the outer catch reports it as a failed bid.
                codeId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", logTag + "codeId = " + codeId);

                // The SDK is initialised with localExtra before every load.
                DMSdkManager.getInstance().initSdk(context, localExtra);

                InternalAdConfig config = InternalAdConfig.create(codeId, "topon");
                BlueXSdk.getInstance().loadInteractionAd(context, config, new BXInteractionAdListener() {
                    @Override
                    public void onLoadFailed(int code, String msg) {
                        if (null != listener) {
                            listener.onC2SBiddingResultWithCache(TUBiddingResult.fail(msg), null);
                        }
                    }

                    @Override
                    public void onRenderFailed(int code, String msg) {
                        if (null != listener) {
                            listener.onC2SBiddingResultWithCache(TUBiddingResult.fail(msg), null);
                        }
                    }

                    // A successful load is deliberately not answered. The bid waits for
                    // onRenderSuccess, so only a rendered ad is ever priced.
                    @Override
                    public void onLoadSuccess(BXTemplateAd bxTemplateAd) {

                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd bxTemplateAd) {
                        try {
                            if (bxTemplateAd != null) {
                                interactionAd = bxTemplateAd;

                                if (null != listener) {
                                    // The price is reported in USD with a fresh random UUID as the
                                    // token, and no ad object is cached.
                                    listener.onC2SBiddingResultWithCache(TUBiddingResult.success(interactionAd.getBidPrice(), UUID.randomUUID().toString(),
                                            new BiddingNoticeTemplate(interactionAd, logTag),
                                            TUAdConst.CURRENCY.USD), null);
                                }

                            } else {
                                // A null rendered ad goes through the load failure path with code
                                // -1.
                                onLoadFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable t) {
                            // Exceptions while building the result are reported with code -2.
                            onLoadFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", t));
                        }
                    }
                });

            } else {
                if (null != listener) {
                    listener.onC2SBiddingResultWithCache(TUBiddingResult.fail("广告位Id获取失败"), null);
                }
            }

        } catch (Throwable t) {
            Log.e("BX_SDK_ADS", logTag + "竞价广告请求异常 : " + t);
            if (null != listener) {
                listener.onC2SBiddingResultWithCache(TUBiddingResult.fail("广告请求异常"), null);
            }
        }

        // The method always returns true, and the outcome reaches the listener asynchronously.
        return true;

    }


    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Loading happens during bidding, so this method only logs.
        SdkLogger.debug(logTag + "发起正常广告请求");
        //广告请求这里不做更改
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    /**
     * Destroys the ad and clears interactionAd, so isAdReady returns false afterwards.
     */
    @Override
    public void destory() {
        if (null != interactionAd) {
            interactionAd.destroy();
            interactionAd = null;
        }
    }

    @Override
    public boolean isAdReady() {
        // The adapter is ready only when an ad has rendered and the ad itself reports that it is
        // ready.
        return null != interactionAd && interactionAd.isReady();
    }

    @Override
    public void show(Activity activity) {

        // Showing needs a live activity and a stored, ready ad. If any of these is missing, the
        // method logs and returns without notifying mImpressListener.
        if (!ViewVisibility.isActivityValid(activity) || null == interactionAd || !interactionAd.isReady()) {
            // The logged boolean shows whether the ad object existed, which tells a missing ad
            // apart from the other causes.
            Log.e("BX_SDK_ADS", logTag + "广告对象为空或Activity为空或未准备好,展示失败 " + (interactionAd != null));
            return;
        }

        // The listener is attached before showInteractionAd so that events raised while the ad is
        // showing are received.
        interactionAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {

            @Override
            public void onAdClick() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }
            }

            @Override
            public void onAdShow() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdShow();
                }
            }

            @Override
            public void onAdVideoEnd() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdVideoEnd();
                }
            }

            @Override
            public void onAdVideoStart() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdVideoStart();
                }
            }

            @Override
            public void onVideoError() {
                if (mImpressListener != null) {
                    // The callback carries no details, so a fixed code "-1" and a fixed message
                    // are passed on.
                    mImpressListener.onInterstitialAdVideoError("-1", "视频广告播放失败");
                }
            }
        });

        interactionAd.showInteractionAd(activity);

    }

    @Override
    public String getNetworkPlacementId() {
        String placementId;
        // Null and empty slot ids both become "", so the mediation layer never receives null.
        if (TextUtils.isEmpty(codeId)) {
            placementId = "";
        } else {
            placementId = codeId;
        }

        RedirectLogger.log(logTag + "getNetworkPlacementId() -> codeId = ", placementId);
        return placementId;
    }

}
