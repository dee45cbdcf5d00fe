/*
 * Connects a mediation banner slot to the BlueX banner ad. loadCustomNetworkAd reads slot_id from
 * serverExtra, initialises the SDK and requests a banner, keeps the returned BXTemplateAd in
 * templateAd and reports the result through mLoadListener. getBannerView is only useful after a
 * successful load: it reports the win, forwards show, close and click events to
 * mImpressionEventListener and returns the template view. destory releases templateAd, and slotId
 * is shared with getNetworkPlacementId.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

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
import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;

import java.util.Map;

public class TopOnBannerAdPd extends CustomBannerAdapter {

    public final String logTag = "TopOn-Banner-PD->";
    public String slotId;
    /**
     * Set only by a successful load and cleared by destory; getBannerView returns null while it is
     * unset.
     */
    public BXTemplateAd templateAd;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // A Throwable thrown while this method runs is reported as -3, for example a
        // ClassCastException when slot_id is not a String. Exceptions raised in callbacks after
        // this method returns are outside this try.
        try {
            Log.i("BX_SDK_ADS", logTag + "发起非竞价请求,"+"serverExtra ="+(serverExtra != null?serverExtra.toString():"") + " ,\n" + "localExtra = "+(localExtra != null?localExtra.toString():""));
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", logTag + "codeId = " + slotId);
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig config = InternalAdConfig.create(slotId,"toponpd");
                BlueXSdk.getInstance().loadBannerAd(context, config, new BXBannerAdListener(){

                    @Override
                    public void onSuccess(BXTemplateAd ad) {

                        // With no load listener attached, the ad is not stored either, so destory
                        // has nothing to release.
                        if (mLoadListener != null){
                            if (ad != null) {
                                templateAd = ad;
                                mLoadListener.onAdCacheLoaded();
                            }else {
                                // Code -1 means the SDK called back with success but gave no ad.
                                // Code -2 covers a missing slot id, and onFailed forwards the
                                // SDK's own code as a string.
                                mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                            }
                        }
                    }


                    @Override
                    public void onFailed(int code, String message) {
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
        // Clearing the field after destroy makes a second call do nothing.
        if (templateAd!=null){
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
        // A null or empty slotId, as before any load, is returned as "".
        String codeId = TextUtils.isEmpty(slotId)?"":slotId;
        RedirectLogger.log(logTag + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public View getBannerView() {
        if (templateAd != null){
            // The win is reported at the ad's own bid price each time the view is requested,
            // before the listener is attached.
            templateAd.biddingSuccess(templateAd.getBidPrice());
            templateAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                @Override
                public void onAdShow() {
                    if (mImpressionEventListener != null)
                        mImpressionEventListener.onBannerAdShow();
                }

                @Override
                public void onAdClose() {
                    if (mImpressionEventListener != null)
                        mImpressionEventListener.onBannerAdClose();
                }

                @Override
                public void onAdClick() {
                    if (mImpressionEventListener != null)
                        mImpressionEventListener.onBannerAdClicked();
                }
            });
            return templateAd.getTemplateView();
        }else {
            return null;
        }

    }
}
