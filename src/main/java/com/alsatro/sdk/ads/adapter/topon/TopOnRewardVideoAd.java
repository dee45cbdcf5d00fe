/*
 * Adapts a BX reward video ad to TopOn's client-side bidding flow. startBiddingRequest reads the
 * slot id from the server extras, initialises the SDK with the local extras and requests a reward
 * video. When it renders, the ad is kept in templateAd and its price goes to TopOn as a USD bid.
 * Every failure path is reported as a failed bid instead. loadCustomNetworkAd only logs, so an ad
 * is obtained only through bidding. show() then attaches a listener that relays playback, reward,
 * click and close events to mImpressionListener, and destory() releases the ad.
 */
package com.alsatro.sdk.ads.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;
import java.util.UUID;

public class TopOnRewardVideoAd extends CustomRewardVideoAdapter {

    /**
     * Assigned when rendering succeeds and cleared by onAdClose or destory(). Both isAdReady() and
     * show() depend on it.
     */
    public BXTemplateAd templateAd;
    /**
     * Handed to each BiddingNoticeTemplate created for a successful bid.
     */
    public final String logPrefix = "TopOn激励视频->";
    /**
     * 广告位ID
     */
    public String codeId;

    public String getNetworkPlacementId() {
        // Returns an empty string while codeId is unset, which is the case before
        // startBiddingRequest has found a slot id.
        String id = TextUtils.isEmpty(codeId) ? "" : codeId;
        RedirectLogger.log("TopOn激励视频->getNetworkPlacementId() -> codeId = ", id);
        return id;
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    public void destory() {
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    public boolean isAdReady() {
        // Ready only when an ad is held and the BX ad itself reports it is ready.
        return templateAd != null && templateAd.isReady();
    }

    public void show(final Activity activity) {
        // Showing needs both a held ad and an active Activity. If either is missing, the log's
        // boolean tells which: true means the ad exists but the Activity is not active.
        if (templateAd != null && ViewVisibility.isActivityValid(activity)) {
            // The listener is attached just before showing, and each relay checks
            // mImpressionListener for null before calling it.
            templateAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
                @Override
                public void onAdVideoStart() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onRewardArrived(boolean isVerify, Bundle rewardBundle) {
                    // The reward is granted only when the arrival is verified. An unverified
                    // arrival is dropped.
                    if (isVerify && mImpressionListener != null) {
                        mImpressionListener.onReward();
                    }
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClick() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    // Clearing the ad on close makes isAdReady() false and makes a later show()
                    // only log.
                    templateAd = null;
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onVideoError() {
                    if (mImpressionListener != null) {
                        // Playback errors are always reported with the fixed code "-1".
                        mImpressionListener.onRewardedVideoAdPlayFailed("-1", "播放失败");
                    }
                }
            });
            templateAd.showRewardVideoAd(activity);
        } else {
            Log.e("BX_SDK_ADS", "TopOn激励视频->广告对象为空或Activity为空,展示失败 " + (null != templateAd));
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, TUBiddingListener biddingListener) {
        try {
            Log.i("BX_SDK_ADS", "TopOn激励视频->发起bidding竞价请求,serverExtra =" + (null == serverExtra ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (null == localExtra ? "" : localExtra.toString()));
            // If the extras or the slot_id key are missing, a failed bid is sent. A slot_id that
            // is not a String throws on the cast and ends in the outer catch.
            if (null != serverExtra && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", "TopOn激励视频->codeId: " + codeId);
                // The SDK is initialised with the local extras before the load is started.
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig adConfig = InternalAdConfig.create(codeId, "topon");
                BlueXSdk.getInstance().loadRewardVideoAd(context, adConfig, new BXRewardAdListener() {
                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {
                        try {
                            if (null != ad) {
                                templateAd = ad;
                                if (null != biddingListener) {
                                    // The bid carries the BX price in USD, with a fresh random
                                    // UUID as the request id for each success.
                                    double price = templateAd.getBidPrice();
                                    String requestId = UUID.randomUUID().toString();
                                    BiddingNoticeTemplate noticeTemplate = new BiddingNoticeTemplate(templateAd, logPrefix);
                                    TUBiddingResult result = TUBiddingResult.success(price, requestId,noticeTemplate, TUAdConst.CURRENCY.USD);
                                    biddingListener.onC2SBiddingResultWithCache(result, null);
                                }
                            } else {
                                // A null rendered ad becomes a failed bid through onLoadFailed.
                                // The codes -1 and -2 are not passed on; only the message reaches
                                // TopOn.
                                onLoadFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable th) {
                            onLoadFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", th));
                        }
                    }

                    @Override
                    public void onRenderFail(int code, String message) {
                        if (null != biddingListener) {
                            // Render failures and load failures both produce a failed bid carrying
                            // the BX message.
                            TUBiddingResult result = TUBiddingResult.fail(message);
                            biddingListener.onC2SBiddingResultWithCache(result, null);
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        if (null != biddingListener) {
                            TUBiddingResult result = TUBiddingResult.fail(message);
                            biddingListener.onC2SBiddingResultWithCache(result, null);
                        }
                    }

                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                    }
                });

            } else if (null != biddingListener) {
                TUBiddingResult result = TUBiddingResult.fail("广告位Id获取失败");
                biddingListener.onC2SBiddingResultWithCache(result, null);
            }
        } catch (Throwable e) {
            Log.e("BX_SDK_ADS", "TopOn激励视频->竞价广告请求异常 : " + e);
            if (null != biddingListener) {
                TUBiddingResult result = TUBiddingResult.fail("广告请求异常");
                biddingListener.onC2SBiddingResultWithCache(result, null);
            }
        }
        // Always returns true, including after failures. The outcome reaches TopOn only through
        // biddingListener.
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Only logs and requests no ad, so an ad is available only through startBiddingRequest.
        SdkLogger.debug("TopOn激励视频->发起正常广告请求");
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

}
