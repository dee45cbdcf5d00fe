/*
 * Bridges a BlueX rewarded video ad into the mediation framework's client-side bidding flow.
 * startBiddingRequest reads "slot_id" from serverExtra, initializes the SDK and loads the ad. On
 * render success it keeps the ad in templateAd and reports a USD-priced bid; otherwise it reports
 * a failed bid. show then attaches a listener that forwards playback, click, close and reward
 * events to mImpressionListener and plays the ad. templateAd is cleared when the ad closes or when
 * destory runs, which is what makes isAdReady false afterwards.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;
import java.util.UUID;

import com.alsatro.sdk.callbacks.RewardErrorDispatcher;

/**
 * 激励视频广告适配器
 */

public class TopOnATRewardVideoAd extends CustomRewardVideoAdapter {
    /**
     * Taken from serverExtra "slot_id" on each bidding request; null until one has set it.
     */
    public String codeId;////广告位id
    public final String logPrefix = "TopOn-AnyThink-激励视频->";

    /**
     * Set on render success and cleared on close or destory; null means no ad is ready to show.
     */
    public BXTemplateAd templateAd;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        SdkLogger.debug(logPrefix + "发起正常广告请求");
        //广告在 startBiddingRequest 中加载，这里不处理
    }

    @Override
    public void show(Activity activity) {
        // Returns silently when no ad is stored, for example after it has closed, or when the
        // activity is not visible; no listener is told.
        if (templateAd == null || !ViewVisibility.isActivityValid(activity)) {
            return;
        }

        // A new listener is registered on each show call, replacing the old one; every callback
        // null-checks mImpressionListener before forwarding.
        templateAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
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
                // Cleared first, so once this ad has closed isAdReady turns false and a repeat
                // show does nothing.
                templateAd = null;
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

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
            public void onVideoError() {
                if (mImpressionListener != null) {
                    // The ad gives no error detail, so a fixed "-1" code and a fixed message are
                    // forwarded.
                    mImpressionListener.onRewardedVideoAdPlayFailed("-1", "播放失败");
                }
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, Bundle rewardBundle) {
                // A reward is forwarded only when the ad marks it valid. The bundle is never read,
                // and an invalid reward is dropped without any callback.
                if (isRewardValid) {//正常发放奖励
                    if (mImpressionListener != null) {
                        mImpressionListener.onReward();
                    }
                }
            }
        });
        templateAd.showRewardVideoAd(activity);
    }

    /**
     * Always returns true; the outcome reaches the caller only through biddingListener. Exceptions
     * anywhere in setup, such as a "slot_id" value that is not a String, are caught below and
     * reported as a failed bid.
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
                Log.i("BX_SDK_ADS", logPrefix + "codeId: " + codeId);

                // Called on every bidding request, before the load, with the local extras.
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig adConfig = InternalAdConfig.create(codeId, "anythink");
                BlueXSdk.getInstance().loadRewardVideoAd(context, adConfig, new BXRewardAdListener() {
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {

                    }

                    @Override
                    public void onRenderSuccess(final BXTemplateAd ad) {
                        try {
                            if (ad != null) {
                                // Stored before the bid is reported, so a winning bid can be shown
                                // straight away.
                                templateAd = ad;

                                if (biddingListener != null) {
                                    double price = ad.getBidPrice();
                                    // A new random id is made for each result, so no two bids
                                    // share one.
                                    String bidId = UUID.randomUUID().toString();
                                    ATBiddingNoticeTemplate noticeObject = new ATBiddingNoticeTemplate(ad, logPrefix);
                                    // The ad's own bid price is reported in USD, with a notice
                                    // object built from this ad and the log prefix.
                                    ATBiddingResult result = ATBiddingResult.success(price, bidId, noticeObject, ATAdConst.CURRENCY.USD);
                                    biddingListener.onC2SBiddingResultWithCache(result, null);
                                }
                            } else {
                                // A null rendered ad counts as a load failure with code -1, which
                                // ends in a failed bid.
                                onLoadFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable throwable) {
                            // Errors while building or sending the bid become code -2 and go
                            // through onLoadFailed, so a failure result still reaches the bidding
                            // listener.
                            onLoadFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", throwable));
                        }
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        // Only the message is passed into the failure result; the code is not
                        // used.
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    }

                    @Override
                    public void onRenderFail(int code, String message) {
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    }

                    @Override
                    public void onLoadFailed(BxError error) {
                        // The BxError form is passed, with this listener, to the dispatcher
                        // instead of being handled here.
                        RewardErrorDispatcher.dispatchLoadFailed(this, error);
                    }

                    @Override
                    public void onRenderFail(BxError error) {
                        RewardErrorDispatcher.dispatchRenderFailed(this, error);
                    }
                });
            } else {
                // A missing serverExtra or "slot_id" fails the bid before any SDK initialization
                // or load.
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
        // Destroys the held ad and drops the reference, so later isAdReady calls return false. A
        // second call does nothing because the null check skips it.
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
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public String getNetworkPlacementId() {
        // A null or empty codeId is reported as an empty string.
        String id = TextUtils.isEmpty(codeId) ? "" : codeId;
        RedirectLogger.log(logPrefix + "getNetworkPlacementId() -> codeId = ", id);

        return id;
    }
}
