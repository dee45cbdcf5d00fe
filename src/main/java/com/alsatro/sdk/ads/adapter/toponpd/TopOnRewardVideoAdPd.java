/*
 * Bridges a mediation reward-video slot to BlueXSdk. loadCustomNetworkAd reads slot_id from
 * serverExtra, initializes DMSdkManager and requests a reward video, and it reports readiness
 * through mLoadListener only after rendering succeeds. The rendered BXTemplateAd is kept in
 * templateAd, the one piece of state that isAdReady, show and destory share. show must follow a
 * successful load: it reports a bid win, attaches a playback listener that forwards events to
 * mImpressionListener, then plays the ad. Failures report string codes: -1 for a null ad object,
 * -2 for a missing slot id and -3 for any thrown exception.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.common.error.BxError;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

import com.alsatro.sdk.callbacks.RewardErrorDispatcher;

/**
 * Topon激励视频-PD
 */
public class TopOnRewardVideoAdPd extends CustomRewardVideoAdapter {

    // 打印日志头
    public final String logPrefix = "TopOn激励视频-PD->";

    // 广告位Id
    public String slotId;

    // 广告请求对象
    public BXTemplateAd templateAd;


    /*
    * 发起广告请求
    * */
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Any Throwable from reading the extras, initializing the SDK or starting the load is
        // caught below and reported as error -3, so it does not propagate to the mediation caller.
        try {
            Log.i("BX_SDK_ADS", logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                // The cast assumes slot_id holds a String; any other type throws
                // ClassCastException and ends in error -3. A null value passes the containsKey
                // check and is stored as null.
                slotId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", logPrefix + "codeId: " + slotId);
                // Initialization runs on every load, not once, and receives localExtra as given,
                // which may be null.
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig config = InternalAdConfig.create(slotId, "toponpd");
                BlueXSdk.getInstance().loadRewardVideoAd(context, config, new BXRewardAdListener() {
                    // Load success alone is not reported; readiness is signalled only from
                    // onRenderSuccess below.
                    @Override
                    public void onLoadSuccess(BXTemplateAd bxTemplateAd) {
                    }

                    @Override
                    public void onLoadFailed(int errorCode, String errorMsg) {
                        // Integer codes are turned into strings for the load listener, for example
                        // 4001 becomes "4001".
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(errorCode + "", errorMsg);
                        }
                    }

                    @Override
                    public void onLoadFailed(BxError error) {
                        // The BxError overload hands the error and this listener instance to
                        // RewardErrorDispatcher.
                        RewardErrorDispatcher.dispatchLoadFailed(this, error);
                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd bxTemplateAd) {
                        if (mLoadListener != null) {
                            if (bxTemplateAd != null) {
                                // The ad is stored before onAdCacheLoaded, so isAdReady and show
                                // already see it when the mediation layer reacts. If mLoadListener
                                // is null, the rendered ad is not kept and templateAd stays unset.
                                templateAd = bxTemplateAd;
                                mLoadListener.onAdCacheLoaded();
                            } else {
                                // -1 marks a render callback that delivered no ad object.
                                mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                            }
                        }
                    }

                    @Override
                    public void onRenderFail(int errorCode, String errorMsg) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError(errorCode + "", errorMsg);
                        }
                    }

                    @Override
                    public void onRenderFail(BxError error) {
                        RewardErrorDispatcher.dispatchRenderFailed(this, error);
                    }
                });
            } else {
                // Reached when serverExtra is null or lacks slot_id; slotId keeps any value from
                // an earlier load.
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-2", "广告位Id获取失败");
                }
            }
        } catch (Throwable e) {
            Log.e("BX_SDK_ADS", logPrefix + "竞价广告请求异常 : " + e);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-3", "广告请求异常");
            }
        }
    }

    @Override
    public boolean isAdReady() {
        // Ready only while an ad is held, meaning it rendered and was not yet closed or destroyed,
        // and the ad itself reports ready. A null templateAd short-circuits before isReady is
        // called.
        return templateAd != null && templateAd.isReady();
    }

    /*
    * 广告展示
    * */
    @Override
    public void show(Activity activity) {
        // Both a held ad and a valid Activity are required; otherwise the call only logs and no
        // impression callback fires.
        if (templateAd != null && (ViewVisibility.isActivityValid(activity))) {
            // The ad is told it won at its own bid price before showing, so the reported win price
            // always equals the ad's bid.
            templateAd.biddingSuccess(templateAd.getBidPrice());
            // The listener is attached at show time rather than at load time, so playback events
            // are forwarded only for ads that are actually shown.
            templateAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {

                @Override
                public void onAdClose() {
                    // Clearing templateAd on close makes isAdReady false and makes a later show
                    // only log, so a closed ad cannot be shown again.
                    templateAd = null;
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdClosed();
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
                public void onAdVideoEnd() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onAdVideoStart() {
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, Bundle bundle) {
                    if (isRewardValid) { // 用来判断广告是否播放完成并返回奖励
                        // When isRewardValid is false nothing is forwarded, and the bundle is
                        // never read in either case.
                        if (mImpressionListener != null) {
                            mImpressionListener.onReward();
                        }
                    }
                }

                @Override
                public void onVideoError() {
                    if(mImpressionListener != null){
                        // Playback failure reuses the -1 code from load, but it reports through
                        // the impression listener.
                        mImpressionListener.onRewardedVideoAdPlayFailed("-1", "播放失败");
                    }
                }
            });
            // Playback starts only after the listener is set, so every event from this ad goes to
            // the listener above.
            templateAd.showRewardVideoAd(activity);
        } else {
            Log.e("BX_SDK_ADS", logPrefix + "广告对象为空或Activity为空,展示失败 " + (templateAd != null));
        }
    }

    @Override
    public void destory() {
        if (templateAd != null) {
            // Repeated calls do nothing once templateAd is null.
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns an empty string instead of null before any load, or when slot_id was null or
        // empty.
        String codeId = TextUtils.isEmpty(slotId) ? "" : slotId;
        RedirectLogger.log("TopOn激励视频-PD->getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public String getNetworkSDKVersion() {
        // The version comes from the BlueXSdk configuration, not from a fixed string.
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

}
