/*
 * Bridges a BlueX interstitial ad into the mediation framework's client-side bidding flow.
 * startBiddingRequest reads the slot id from serverExtra, initializes the SDK and loads the ad. On
 * render success it stores the ad in templateAd and reports a priced bid; on any failure it
 * reports a failed bid instead. The stored codeId and templateAd are then read by show, isAdReady
 * and getNetworkPlacementId, so a bidding request must have succeeded before show can display
 * anything, and loadCustomNetworkAd does no loading.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;
import java.util.UUID;

import com.alsatro.sdk.callbacks.InteractionErrorDispatcher;

/**
 * 插屏广告适配器
 */

public class TopOnATInteractionAd extends CustomInterstitialAdapter {

    /**
     * Set from serverExtra "slot_id" on each bidding request; stays null if no request has set it.
     */
    public String codeId;////广告位id
    public final String logPrefix = "TopOn-AnyThink-插屏->";

    /**
     * Holds the rendered ad from the last successful bidding request; null until then.
     */
    public BXTemplateAd templateAd;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        SdkLogger.debug(logPrefix + "发起正常广告请求");
        //广告在 startBiddingRequest 中加载，这里不处理
    }

    @Override
    public void show(Activity activity) {
        // If any of the three checks fails, the call ends without showing or notifying the
        // impression listener; the log prints whether templateAd was non-null to tell the cases
        // apart.
        if (!ViewVisibility.isActivityValid(activity) || templateAd == null || !templateAd.isReady()) {
            SdkLogger.error(logPrefix + "广告渲染成功,但是未准备好,展示失败 " + (templateAd != null));
            return;
        }
        // Each ad event is forwarded to mImpressListener only if it is set, so a missing listener
        // causes no error. A new listener is registered on every show call, replacing whatever was
        // set before.
        templateAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {

            @Override
            public void onAdShow() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdShow();
                }
            }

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
            public void onAdVideoStart() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdVideoStart();
                }
            }

            @Override
            public void onAdVideoEnd() {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdVideoEnd();
                }
            }

            @Override
            public void onVideoError() {
                if (mImpressListener != null) {
                    // The ad's video error carries no code or message, so a fixed "-1" code and
                    // fixed text are passed on.
                    mImpressListener.onInterstitialAdVideoError("-1", "视频广告播放失败");
                }
            }
        });

        templateAd.showInteractionAd(activity);
    }

    /**
     * Always returns true; success or failure reaches the caller only through biddingListener,
     * which every path null-checks. Any exception, including a ClassCastException if "slot_id" is
     * not a String, is caught by the outer handler and reported as a failed bid.
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra,
                                       Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        try {
            Log.i("BX_SDK_ADS", logPrefix +
                    "发起bidding竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) +
                    " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));

            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", logPrefix + "codeId = " + codeId);

                // Runs on every bidding request, before the load, so the SDK is set up with the
                // local extras.
                DMSdkManager.getInstance().initSdk(context, localExtra);

                InternalAdConfig adConfig = InternalAdConfig.create(codeId, "anythink");
                BlueXSdk.getInstance().loadInteractionAd(context, adConfig, new BXInteractionAdListener() {
                    // Left empty because the bid is reported only once the ad has rendered, in
                    // onRenderSuccess.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                    }

                    @Override
                    public void onRenderSuccess(final BXTemplateAd ad) {
                        try {
                            if (ad != null) {
                                // Stored before the bid is reported, so show and isAdReady see the
                                // ad as soon as the bid wins.
                                templateAd = ad;

                                if (biddingListener != null) {
                                    double price = templateAd.getBidPrice();
                                    // A fresh random id is made for each bid result; two
                                    // successive requests, for example, produce two different bid
                                    // ids.
                                    String bidId = UUID.randomUUID().toString();
                                    ATBiddingNoticeTemplate noticeObject = new ATBiddingNoticeTemplate(templateAd, logPrefix);
                                    ATBiddingResult result = ATBiddingResult.success(price, bidId, noticeObject, ATAdConst.CURRENCY.USD);
                                    // The price from getBidPrice is reported in USD, together with
                                    // a notice object built from this ad and the log prefix.
                                    biddingListener.onC2SBiddingResultWithCache(result, null);
                                }
                            } else {
                                // A null ad is treated as a load failure with code -1, which ends
                                // in a failed bid.
                                onLoadFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable throwable) {
                            // Anything thrown while building or reporting the bid becomes code -2
                            // and goes through onLoadFailed, so the bidding listener still gets a
                            // failure result.
                            onLoadFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", throwable));
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        //加载失败返回
                        if (biddingListener != null) {
                            // Only the message reaches the bidding result; the numeric code is
                            // dropped.
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    }

                    @Override
                    public void onRenderFailed(int code, String message) {
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    }

                    @Override
                    public void onLoadFailed(BxError error) {
                        // The BxError form is handed to the dispatcher along with this listener
                        // instead of being reported here directly.
                        InteractionErrorDispatcher.dispatchLoadFailed(this, error);
                    }

                    @Override
                    public void onRenderFailed(BxError error) {
                        InteractionErrorDispatcher.dispatchRenderFailed(this, error);
                    }
                });
            } else {
                // A null serverExtra, or one without "slot_id", fails the bid at once, without
                // initializing the SDK or loading.
                if (biddingListener != null) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告位Id获取失败"), null);
                }
            }
        } catch (Throwable throwable) {
            Log.e("BX_SDK_ADS", logPrefix + "竞价广告请求异常 : " + throwable);
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        return true;
    }

    @Override
    public void destory() {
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
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public boolean isAdReady() {
        // True only after a rendered ad has been stored and the ad itself reports that it is
        // ready.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public String getNetworkPlacementId() {
        // A null or empty codeId, for example before any bidding request has run, is returned as
        // an empty string.
        String id = TextUtils.isEmpty(codeId) ? "" : codeId;
        RedirectLogger.log(logPrefix + "getNetworkPlacementId() -> codeId = ", id);

        return id;
    }
}
