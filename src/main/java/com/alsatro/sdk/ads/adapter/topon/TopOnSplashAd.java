/*
 * Adapts a BX splash ad to TopOn's client-side bidding. startBiddingRequest takes the slot id from
 * the server extras and an optional template size from the local extras, initialises the SDK and
 * loads a splash ad. On load success the ad is kept and its price is reported as a USD bid, while
 * every failure becomes a failed bid. The same load listener later relays show, click and close
 * events to mImpressionListener, so events after show() arrive through the listener given at load
 * time. show() draws the stored ad into the host container, and destory() releases it.
 */
package com.alsatro.sdk.ads.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXSplashAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;
import java.util.UUID;

public class TopOnSplashAd extends CustomSplashAdapter {

    public BXTemplateAd templateAd;
    public final String logPrefix = "TopOn开屏->";

    /**
     * Both stay 0 unless the local extras supply them, and they are passed to setTemplateViewSize
     * as they are.
     */
    public int templateWidth = 0;
    public int templateHeight = 0;

    /**
     * 广告位ID
     */
    public String codeId;

    @Override
    public void show(Activity activity, ViewGroup viewGroup) {
        // Nothing is shown without both a held ad and a container. A true value in the log means
        // the ad exists and the container was null.
        if (templateAd == null || viewGroup == null) {
            Log.e("BX_SDK_ADS", "TopOn开屏->广告对象为空或容器为空,展示失败 " + (null != templateAd));
            return;
        }
        templateAd.showSplashAd(viewGroup);
    }

    public String getNetworkPlacementId() {
        String id = TextUtils.isEmpty(codeId) ? "" : codeId;
        RedirectLogger.log("TopOn开屏->getNetworkPlacementId() -> codeId = ", id);
        return id;
    }

    @Override
    public void destory() {
        // Nulling the ad after destroying it makes isAdReady() return false from then on.
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public boolean isAdReady() {
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        SdkLogger.debug("TopOn开屏->发起正常广告请求");
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, TUBiddingListener biddingListener) {
        try {
            Log.i("BX_SDK_ADS", "TopOn开屏->发起bidding竞价请求,serverExtra =" + (null == serverExtra ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (null == localExtra ? "" : localExtra.toString()));
            if (null != serverExtra && serverExtra.containsKey("slot_id")) {
                codeId = (String) serverExtra.get("slot_id");
                // The local extras are optional; without them the template size stays 0 by 0.
                boolean hasLocalExtra = localExtra != null && !localExtra.isEmpty() && localExtra.size() > 0;
                if (hasLocalExtra) {
                    if (localExtra.containsKey("bx_splash_width")) {
                        // The value must be a boxed Integer; for example, 1080 sets the width to
                        // 1080. A Long or String value throws ClassCastException, which the outer
                        // catch turns into a failed bid.
                        templateWidth = (int) localExtra.get("bx_splash_width");
                    }
                    if (localExtra.containsKey("bx_splash_height")) {
                        templateHeight = (int) localExtra.get("bx_splash_height");
                    }
                }
                Log.i("BX_SDK_ADS", "TopOn开屏->codeId = " + codeId);
                // The SDK is initialised before the ad config is built and the load is started.
                DMSdkManager.getInstance().initSdk(context, localExtra);
                //创建广告配置，传入广告位id
                BXAdConfig adConfig = InternalAdConfig.create(codeId, "topon");
                adConfig.setTemplateViewSize(templateWidth, templateHeight);// 设置模板渲染的View大小
                BlueXSdk.getInstance().loadSplashAd(context, adConfig, new BXSplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Used both for SDK errors and for the internal failures in onLoadSuccess.
                        // Only the message reaches TopOn; the code is dropped.
                        if (null != biddingListener) {
                            TUBiddingResult result = TUBiddingResult.fail(message);
                            biddingListener.onC2SBiddingResultWithCache(result, null);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose(int type) {
                        // Any close code is reported to TopOn as the same dismiss event.
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                        try {
                            if (null != ad) {
                                templateAd = ad;
                                if (null != biddingListener) {
                                    double bidPrice = templateAd.getBidPrice();
                                    String requestId = UUID.randomUUID().toString();
                                    // The bid carries the BX price in USD with a fresh random UUID
                                    // as the request id, and the notice template receives the held
                                    // ad and the log prefix.
                                    BiddingNoticeTemplate noticeTemplate = new BiddingNoticeTemplate(templateAd, logPrefix);
                                    TUBiddingResult result = TUBiddingResult.success(bidPrice, requestId,noticeTemplate, TUAdConst.CURRENCY.USD);
                                    biddingListener.onC2SBiddingResultWithCache(result, null);
                                }
                            } else {
                                // A null ad is reported through onError with code -1, which sends
                                // a failed bid.
                                onError(-1, "广告请求对象为空");
                            }
                        } catch (Throwable th) {
                            onError(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", th));
                        }
                    }
                });
            } else if (null != biddingListener) {
                TUBiddingResult result = TUBiddingResult.fail("广告位Id获取失败");
                biddingListener.onC2SBiddingResultWithCache(result, null);
            }
        } catch (Throwable e) {
            Log.e("BX_SDK_ADS", "TopOn开屏->竞价广告请求异常 : " + e);
            if (null != biddingListener) {
                TUBiddingResult result = TUBiddingResult.fail("广告请求异常");
                biddingListener.onC2SBiddingResultWithCache(result, null);
            }
        }
        // Always returns true, including after failures. The bid result reaches TopOn only through
        // biddingListener.
        return true;
    }
}
