/*
 * Bridges a mediation splash slot to BlueXSdk. loadCustomNetworkAd reads slot_id from serverExtra
 * and an optional preferred template size from localExtra, initializes DMSdkManager and requests a
 * splash ad. Unlike the reward adapter, it reports readiness as soon as loading succeeds, and the
 * impression callbacks live in the same load listener instead of being attached at show time. The
 * loaded BXTemplateAd in templateAd is shared by show, isAdReady and destory. Errors use -1 for a
 * null ad, -2 for a missing slot id and -3 for a thrown exception.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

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
import com.thinkup.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;

import com.alsatro.sdk.callbacks.SplashListenerBridge;

/**
 * Topon开屏请求器
 */
public class TopOnSplashAdPd extends CustomSplashAdapter {

    // 打印日志头
    public final String logPrefix = "TopOn开屏-PD->";

    // 广告位Id
    public String slotId;

    // 广告请求对象
    public BXTemplateAd templateAd;

    // 模板广告最优size宽
    public int width = 0;

    // 模板广告最优size高
    public int height = 0;


    /**
     * 发起广告请求
     */
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            Log.i("BX_SDK_ADS", logPrefix + "发起非竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
                // Both size keys are optional; a missing key leaves that dimension at its current
                // value, which starts at 0. The values must be Integer objects: a Long or a String
                // throws ClassCastException, a null value throws on unboxing, and both end in
                // error -3.
                if (localExtra != null && localExtra.size() > 0) {
                    if (localExtra.containsKey("bx_splash_width")) {
                        width = (Integer) localExtra.get("bx_splash_width");
                    }
                    if (localExtra.containsKey("bx_splash_height")) {
                        height = (Integer) localExtra.get("bx_splash_height");
                    }
                }
                Log.i("BX_SDK_ADS", logPrefix + "codeId = " + slotId);
                DMSdkManager.getInstance().initSdk(context, localExtra);
                BXAdConfig config = InternalAdConfig.create(slotId, "toponpd");
                // The size passes through unchanged. A slot with no size keys requests 0 by 0, and
                // bx_splash_width 1080 alone gives 1080 by 0. Because width and height are fields,
                // a later load without the keys reuses the previous size.
                config.setTemplateViewSize(width, height);
                BlueXSdk.getInstance().loadSplashAd(context, config, new BXSplashAdListener() {
                    @Override
                    public void onLoadSuccess(BXTemplateAd bxTemplateAd) {
                        if (mLoadListener != null) {
                            if (bxTemplateAd != null) {
                                // The ad is stored before onAdCacheLoaded, so show and isAdReady
                                // can use it once the mediation layer reacts. If mLoadListener is
                                // null, the loaded ad is not kept.
                                templateAd = bxTemplateAd;
                                mLoadListener.onAdCacheLoaded();
                            } else {
                                mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (mLoadListener != null) {
                            // Integer codes become strings for the load listener, for example 4001
                            // becomes "4001".
                            mLoadListener.onAdLoadError(errorCode + "", errorMsg);
                        }
                    }

                    @Override
                    public void onError(BxError error) {
                        // The BxError overload hands the error and this listener instance to
                        // SplashListenerBridge.
                        SplashListenerBridge.dispatchError(this, error);
                    }

                    @Override
                    public void onAdShow() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdShow();
                        }
                    }

                    @Override
                    public void onAdClose(int closeType) {
                        // closeType is not inspected, so every kind of close reports the same
                        // dismiss event. templateAd is not cleared here, unlike the reward
                        // adapter.
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdDismiss();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (mImpressionListener != null) {
                            mImpressionListener.onSplashAdClicked();
                        }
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

    /**
     * 广告展示
     */
    @Override
    public void show(Activity activity, ViewGroup viewGroup) {
        // The Activity argument is neither checked nor used. Only the ad and the container must be
        // non-null; otherwise the call just logs.
        if (templateAd != null && viewGroup != null) {
            // A win is reported at the ad's own bid price before the ad renders into the
            // container, the same order the reward adapter uses.
            templateAd.biddingSuccess(templateAd.getBidPrice());
            templateAd.showSplashAd(viewGroup);
        } else {
            Log.e("BX_SDK_ADS", logPrefix + "广告对象为空或容器为空,展示失败 " + (templateAd != null));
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
        // Returns an empty string instead of null when no slot id was read.
        String codeId = TextUtils.isEmpty(slotId) ? "" : slotId;
        RedirectLogger.log("TopOn开屏-PD->getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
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
    public boolean isAdReady() {
        // In this class only destory clears templateAd, so after the splash closes, readiness
        // depends on the ad's own isReady.
        return templateAd != null && templateAd.isReady();
    }

}
