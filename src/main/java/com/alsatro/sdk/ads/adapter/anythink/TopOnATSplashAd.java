/*
 * Adapts BlueX splash ads to the AnyThink custom splash adapter through client-side bidding.
 * startBiddingRequest reads the slot id and template size from the extras, initialises the SDK
 * manager and loads a splash ad. The listener then reports a USD price and a random token, or a
 * failure message, through the bidding listener. The loaded ad is kept in templateAd, which show,
 * isAdReady and destory read afterwards, so show renders only after a successful load. Show, click
 * and close events from the ad are forwarded to mImpressionListener.
 */
package com.alsatro.sdk.ads.adapter.anythink;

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
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.callbacks.SplashListenerBridge;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.splashad.unitgroup.api.CustomSplashAdapter;
import com.secmtp.sdk.splashad.unitgroup.api.CustomSplashEventListener;

import java.util.Map;
import java.util.UUID;

/**
 * 开屏
 */
public class TopOnATSplashAd extends CustomSplashAdapter {
    public final String logPrefix = "TopOn-AnyThink-开屏->";
    /**
     * Set from serverExtra "slot_id" during bidding; getNetworkPlacementId reports an empty string
     * while it is null or empty.
     */
    public String placementId;
    /**
     * Holds the ad handed to onLoadSuccess; null before that and again after destory.
     */
    public BXTemplateAd templateAd;
    /**
     * Both sizes stay 0 unless localExtra carries the matching keys, and are passed unchanged to
     * setTemplateViewSize.
     */
    public int templateWidth = 0;
    public int templateHeight = 0;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        SdkLogger.debug(logPrefix + "发起正常广告请求");
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        try {
            Log.i("BX_SDK_ADS", logPrefix + "发起bidding竞价请求" +
                    ",serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) +
                    " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            // Without slot_id no load is started and the bid fails at once with a placement-id
            // message.
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                placementId = (String) serverExtra.get("slot_id");
                if (localExtra != null && localExtra.size() > 0) {
                    if (localExtra.containsKey("bx_splash_width")) {
                        // The Object value is cast to int, so it must hold an Integer; any other
                        // type throws, and the outer catch turns that into a failed bid.
                        templateWidth = (int) localExtra.get("bx_splash_width");
                    }
                    if (localExtra.containsKey("bx_splash_height")) {
                        templateHeight = (int) localExtra.get("bx_splash_height");
                    }
                }
                Log.i("BX_SDK_ADS", logPrefix +
                                "codeId = " + placementId);

                // Runs on every bidding request with the same localExtra, before the load is
                // started.
                DMSdkManager.getInstance().initSdk(context, localExtra);

                // The config binds this placement to the "anythink" channel; the template size is
                // added next.
                BXAdConfig adConfig = InternalAdConfig.create(placementId, "anythink");
                adConfig.setTemplateViewSize(templateWidth, templateHeight);
                BlueXSdk.getInstance().loadSplashAd(context, adConfig, new BXSplashAdListener() {
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                        try {
                            if (ad != null) {
                                // Stored before the bid is reported so that show and isAdReady can
                                // use the ad once the bid is won.
                                templateAd = ad;
                                if (biddingListener != null) {
                                    double price = ad.getBidPrice();
                                    // A new random token is made for every successful load, so no
                                    // two bids share one.
                                    String token = UUID.randomUUID().toString();
                                    // Success carries the ad's own bid price in USD together with
                                    // the cached notice object.
                                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(
                                            price, token, new ATBiddingNoticeTemplate(ad, logPrefix), ATAdConst.CURRENCY.USD), null);
                                }
                            } else {
                                // A null ad becomes a failed bid through onError(int, String).
                                onError(-1, "广告请求对象为空");
                            }
                        } catch (Throwable e) {
                            // Any exception while reporting the result becomes code -2 and,
                            // through onError, a failed bid.
                            onError(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", e));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Only the message reaches the bidding listener; the error code is not
                        // forwarded.
                        if (biddingListener != null) {
                            biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        // Events are forwarded only while mImpressionListener is set; otherwise
                        // they are dropped.
                        if (getShowListener() != null) {
                            getShowNotifyListener().onSplashAdShow();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (getClickListener() != null) {
                            getClickNotifyListener().onSplashAdClicked();
                        }
                    }

                    @Override
                    public void onAdClose(int type) {
                        if (getDismissListener() != null) {
                            getDismissNotifyListener().onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onError(BxError error) {
                        SplashListenerBridge.dispatchError(this, error);
                    }
                });
            } else {
                if (biddingListener != null) {
                    biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告位Id获取失败"), null);
                }
            }
        } catch (Throwable e) {
            // Any throwable during setup is logged and reported as a failed bid, so the caller
            // still receives a result.
            Log.e("BX_SDK_ADS", logPrefix + "竞价广告请求异常 : " + e);
            if (biddingListener != null) {
                biddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        // Returns true on every path, failures included; the outcome is signalled only through
        // biddingListener.
        return true;
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        // Needs both a loaded ad and a container; otherwise it only logs a warning that includes
        // whether the ad exists.
        if (templateAd != null && container != null) {
            templateAd.showSplashAd(container);
        } else {
            SdkLogger.warn(logPrefix + "广告渲染成功,但是未准备好,展示失败 " + (templateAd != null));
        }
    }

    /**
     * 获取listener
     * @return listener
     */
    private CustomSplashEventListener getShowListener() {
        // All six getters return the same mImpressionListener, so show, click and dismiss events
        // go to one listener.
        return mImpressionListener;
    }

    private CustomSplashEventListener getShowNotifyListener() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getClickListener() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getClickNotifyListener() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getDismissListener() {
        return mImpressionListener;
    }

    private CustomSplashEventListener getDismissNotifyListener() {
        return mImpressionListener;
    }

    @Override
    public void destory() {
        // Destroys the ad and clears the reference, so isAdReady returns false afterwards.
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
    public boolean isAdReady() {
        // Ready only when an ad has been loaded and that ad reports itself ready.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public String getNetworkPlacementId() {
        // A null or empty placementId is reported as an empty string.
        String codeId = TextUtils.isEmpty(placementId) ? "" : placementId;
        RedirectLogger.log(logPrefix + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }
}
