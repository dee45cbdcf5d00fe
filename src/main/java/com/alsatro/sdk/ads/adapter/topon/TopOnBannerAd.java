/*
 * Connects a BlueX banner to the ThinkUp mediation banner adapter through client-side bidding.
 * startBiddingRequest reads the slot id, initialises the SDK and starts a banner load, and the
 * asynchronous callback stores the loaded BXTemplateAd in bannerAd and reports its price to the
 * bidding listener. Later the mediation layer calls getBannerView to get the view and wire up
 * show, click and close events, and calls destory to release the ad. getBannerView and destory act
 * only after a successful bid has set bannerAd; before that they do nothing.
 */
package com.alsatro.sdk.ads.adapter.topon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;

import java.util.Map;
import java.util.UUID;

public class TopOnBannerAd extends CustomBannerAdapter {

    /**
     * Set from serverExtra "slot_id" on each bid request that carries that key, and stays null
     * until then.
     */
    public String codeId;
    /**
     * Assigned only in the load success callback; it is null before a successful bid and again
     * after destory.
     */
    public BXTemplateAd bannerAd;
    public final String logTag = "TopOn-Banner->";

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final TUBiddingListener listener) {
        // Every failure reports a fail result to the listener, including exceptions thrown before
        // or during the load call, so the bid is never left unanswered. The method itself always
        // returns true, and the real outcome arrives later through the listener.
        try {
            Log.i("BX_SDK_ADS", logTag + "发起bidding竞价请求" + ",serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));

            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                // A slot value that is not a String throws ClassCastException here, and the outer
                // catch turns it into a fail result.
                codeId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", logTag + "codeId = " + codeId);

                // Initialisation runs on every bid, before the load call, and receives localExtra.
                DMSdkManager.getInstance().initSdk(context, localExtra);

                InternalAdConfig config = InternalAdConfig.create(codeId, "topon");
                BlueXSdk.getInstance().loadBannerAd(context, config, new BXBannerAdListener() {

                    @Override
                    public void onFailed(int code, String msg) {
                        if (null != listener) {
                            // The null second argument means no ad object is cached along with the
                            // failure.
                            listener.onC2SBiddingResultWithCache(TUBiddingResult.fail(msg), null);
                        }
                    }

                    @Override
                    public void onSuccess(BXTemplateAd bxTemplateAd) {
                        try {
                            if (bxTemplateAd != null) {
                                bannerAd = bxTemplateAd;

                                if (null != listener) {
                                    // The price comes from the loaded ad and is reported in USD. A
                                    // fresh random UUID is used as the token, so each successful
                                    // load gets its own token.
                                    listener.onC2SBiddingResultWithCache(TUBiddingResult.success(bannerAd.getBidPrice(), UUID.randomUUID().toString(),
                                            new BiddingNoticeTemplate(bannerAd, logTag),
                                            TUAdConst.CURRENCY.USD), null);
                                }
                            } else {
                                // A null ad delivered as success takes the failure path with code
                                // -1.
                                onFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable t) {
                            // Any exception while building the result is reported through onFailed
                            // with code -2, so the listener still gets an answer.
                            onFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", t));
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

        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // The ad is already loaded during startBiddingRequest, so this method only logs.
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

    @Override
    public void destory() {
        // The null check makes repeated calls harmless. After clearing, getBannerView returns
        // null.
        if (null != bannerAd) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public View getBannerView() {
        if (null != bannerAd) {
            // A new listener replaces any earlier one each time the view is requested. Events are
            // forwarded only while the base class's mImpressionEventListener is set.
            bannerAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                @Override
                public void onAdShow() {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdClose();
                    }
                }
            });
            return bannerAd.getTemplateView();
        }
        // Returned when no bid has succeeded or the ad was already destroyed.
        return null;
    }

    @Override
    public String getNetworkPlacementId() {

        String placementId;
        // Null and empty slot ids both become "", so callers never receive null.
        if (TextUtils.isEmpty(codeId)) {
            placementId = "";
        } else {
            placementId = codeId;
        }

        RedirectLogger.log(logTag + "getNetworkPlacementId() -> codeId = ", placementId);
        return placementId;
    }


}
