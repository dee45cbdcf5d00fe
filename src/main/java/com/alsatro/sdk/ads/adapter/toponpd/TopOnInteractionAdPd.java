/*
 * Connects a mediation interstitial slot to the BlueX interaction ad. loadCustomNetworkAd reads
 * slot_id, initialises the SDK and requests the ad. The ad counts as loaded only once it has
 * rendered; it is then kept in templateAd and mLoadListener is told. isAdReady and show both
 * depend on templateAd, and show reports the win, forwards show, close, click and video events to
 * mImpressListener, and then displays the ad on the given Activity.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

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
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;

public class TopOnInteractionAdPd extends CustomInterstitialAdapter {
    public final String logTag = "TopOn插屏-PD->";
    /**
     * Stays null until slot_id is read, and getNetworkPlacementId reports it as "" in that case.
     */
    public String slotId;
    public BXTemplateAd templateAd;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            Log.i("BX_SDK_ADS", logTag + "发起非竞价请求,"+"serverExtra =" + (serverExtra != null?serverExtra.toString():"") + " ,\n" + "localExtra = "+(localExtra != null?localExtra.toString():""));
            // A missing serverExtra or slot_id key is reported as -2 without calling the SDK. A
            // slot_id that is not a String throws and ends in the catch as -3.
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", logTag + "codeId = " + slotId);
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig config = InternalAdConfig.create(slotId,"toponpd");
                BlueXSdk.getInstance().loadInteractionAd(context, config, new BXInteractionAdListener(){

                    // Nothing is reported at load time; the ad is cached only in onRenderSuccess,
                    // so an ad that loads but fails to render shows up only as a render error.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {

                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {

                        if (mLoadListener != null) {
                            if (ad != null) {
                                templateAd = ad;
                                mLoadListener.onAdCacheLoaded();
                            }else {
                                mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                            }
                        }
                    }


                    // Load and render failures are forwarded the same way, with the numeric code
                    // turned into a string, e.g. 4001 becomes "4001".
                    @Override
                    public void onLoadFailed(int code, String message) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("" + code, message);
                        }
                    }

                    @Override
                    public void onRenderFailed(int code, String message) {
                        if (mLoadListener != null) {
                            mLoadListener.onAdLoadError("" + code, message);
                        }
                    }
                });
            } else {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("-2", "广告位Id获取失败");
                }
            }
        } catch (Throwable e) {
            Log.e("BX_SDK_ADS", logTag + "竞价广告请求异常 : " + e);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("-3", "广告请求异常");
            }
        }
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
    public String getNetworkPlacementId() {
        String codeId = TextUtils.isEmpty(slotId)?"":slotId;
        RedirectLogger.log(logTag + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public boolean isAdReady() {
        // Returns false until a rendered ad is cached; after that, the ad's own isReady decides.
        if (templateAd != null){
            return templateAd.isReady();
        }
        return false;
    }

    @Override
    public void show(Activity activity) {
        // All three conditions must hold. Otherwise nothing is shown and no listener fires; only a
        // log line is written.
        if (ViewVisibility.isActivityValid(activity) && templateAd != null && templateAd.isReady()){
            // The win is reported at the ad's own bid price on every successful show call, before
            // the listener is set.
            templateAd.biddingSuccess(templateAd.getBidPrice());
            // The listener is attached before showInteractionAd, so events raised during that call
            // reach mImpressListener.
            templateAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener(){
                @Override
                public void onAdShow() {
                    if (mImpressListener != null){
                        mImpressListener.onInterstitialAdShow();
                    }
                }

                @Override
                public void onAdClose() {
                    if (mImpressListener != null){
                        mImpressListener.onInterstitialAdClose();
                    }
                }

                @Override
                public void onVideoError() {
                    if (mImpressListener != null){
                        // Video errors always carry the fixed code "-1" with a set message, not a
                        // code from the SDK.
                        mImpressListener.onInterstitialAdVideoError("-1", "视频广告播放失败");
                    }
                }

                @Override
                public void onAdVideoStart() {
                    if (mImpressListener != null){
                        mImpressListener.onInterstitialAdVideoStart();
                    }
                }

                @Override
                public void onAdVideoEnd() {
                    if (mImpressListener != null){
                        mImpressListener.onInterstitialAdVideoEnd();
                    }
                }

                @Override
                public void onAdClick() {
                    if (mImpressListener != null){
                        mImpressListener.onInterstitialAdClicked();
                    }
                }
            });
            templateAd.showInteractionAd(activity);
        }else {
            // The trailing boolean is true when the cause was a dead Activity or an ad that was
            // not ready, and false when templateAd was null.
            SdkLogger.debug(logTag + "广告对象为空或Activity为空或未准备好,展示失败 " + (templateAd != null));
        }
    }
}
