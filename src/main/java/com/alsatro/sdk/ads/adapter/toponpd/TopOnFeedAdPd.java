/*
 * Connects a mediation self-rendered native slot to the BlueX feed native ad. loadCustomNetworkAd
 * reads slot_id and an optional click flag from the extras, initialises the SDK and builds the
 * config. loadFeedAd then requests the ad, wraps the returned BXNativeAd in TopOnNativeAd for
 * mLoadListener and reports the win. nativeAd is kept so that destory can release it, and slotId
 * also feeds getNetworkPlacementId.
 */
package com.alsatro.sdk.ads.adapter.toponpd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.adapter.topon.TopOnNativeAd;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.thinkup.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;

/**
 * 自渲染 广子类
 */
public class TopOnFeedAdPd extends CustomNativeAdapter {

    public final String logTag = "TopOn信息流-PD->";

    public String slotId;
    /**
     * Defaults to false and changes only when localExtra has bx_close_native_view_click. It is
     * copied into the config before the request.
     */
    public boolean closeNativeViewClick = false;

    public BXNativeAd nativeAd;

    /**
     * 普通广告请求
     */
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            Log.i("BX_SDK_ADS", logTag + "发起非竞价请求,"+"serverExtra =" + (serverExtra != null?serverExtra.toString():"") + " ,\n" + "localExtra = "+(localExtra != null?localExtra.toString():""));
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
                if (localExtra != null && localExtra.size() > 0) {
                    if (localExtra.containsKey("bx_close_native_view_click")){
                        // The value must be a non-null Boolean. A null fails on unboxing with a
                        // NullPointerException and another type throws ClassCastException; both
                        // are caught below and reported as -3.
                        closeNativeViewClick = (Boolean)localExtra.get("bx_close_native_view_click");
                    }
                }
                Log.i("BX_SDK_ADS", logTag + "codeId = " + slotId);
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig config = InternalAdConfig.create(slotId,"toponpd");
                config.setCloseNativeViewClick(closeNativeViewClick);
                loadFeedAd(context, config);
            } else {
                // A missing serverExtra or slot_id key ends the load here with -2, without
                // initialising or calling the SDK.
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

    /**
     * 普通流程请求广告
     */
    public final void loadFeedAd(Context context, final InternalAdConfig config) {
        BlueXSdk.getInstance().loadFeedNativeAd(context, config, new BXNativeAdListener(){

            @Override
            public void onSuccess(BXNativeAd ad) {
                try {
                    if (mLoadListener != null){
                        if (ad != null) {
                            // The ad is stored before the wrapper is handed over, so destory can
                            // release it even if a later step throws.
                            nativeAd = ad;
                            mLoadListener.onAdCacheLoaded(new TopOnNativeAd(ad, false));

                            // Unlike the banner, which reports the win when its view is requested,
                            // this reports it at the ad's own bid price right after the ad is
                            // cached.
                            ad.biddingSuccess(ad.getBidPrice());
                        }else {
                            mLoadListener.onAdLoadError("-1", "广告请求对象为空");
                        }
                    }
                }catch (Throwable e){
                    // A Throwable while handing the ad over is routed through onFailed, so the
                    // listener gets code "-5" with the formatted exception text.
                    onFailed(-5, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ",e));

                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("" + code, message);
                }
            }
        });
    }

    @Override
    public void destory() {
        if (nativeAd != null){
            nativeAd.destroy();
            nativeAd = null;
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
}
