/*
 * Serves BlueX self-rendered feed ads to TopOn through client-side bidding; loadCustomNetworkAd
 * only logs. startBiddingRequest reads slot_id and an optional bx_close_native_view_click flag,
 * initializes DMSdkManager, and loads a feed ad with a config carrying that flag. On success it
 * keeps the BXNativeAd and reports its price to TopOn together with an ATNativeAd wrapper and an
 * ATBiddingNoticeNative. Both objects share that ad, so later show, click and win or loss notices
 * all reach it.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.debug.RedirectLogger;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;
import com.secmtp.sdk.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;
import java.util.UUID;

public class TopOnATFeedAd extends CustomNativeAdapter {

    public String slotId;
    public BXNativeAd nativeAd;
    public final String logTag = "TopOn-AnyThink-信息流->";
    /**
     * Stays false unless the local extras carry the key; a value set by an earlier request
     * persists into later ones on the same instance.
     */
    public boolean closeNativeViewClick = false;

    @Override
    public String getNetworkName() {
        return "BlueX";
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        SdkLogger.debug(logTag + "发起正常广告请求");
    }


    @Override
    public String getNetworkPlacementId() {
        String codeId = TextUtils.isEmpty(slotId) ? "" : slotId;
        RedirectLogger.log(logTag + "getNetworkPlacementId() -> codeId = ", codeId);
        return codeId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public boolean startBiddingRequest(final Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final ATBiddingListener atBiddingListener) {
        try {
            Log.i("BX_SDK_ADS", logTag + "发起bidding竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
                // The value is cast and unboxed to boolean, so a null or non-Boolean value throws
                // and ends in the outer catch as a generic request failure.
                if (localExtra != null && localExtra.size() > 0 && localExtra.containsKey("bx_close_native_view_click")) {
                    closeNativeViewClick = (Boolean) localExtra.get("bx_close_native_view_click");
                }
                Log.i("BX_SDK_ADS", logTag + "codeId = " + slotId);
                DMSdkManager.getInstance().initSdk(context, localExtra);
                // The internal config is used through its BXAdConfig type so the close-click flag
                // can be applied before loading.
                BXAdConfig instanceConfig = InternalAdConfig.create(slotId, "anythink");
                instanceConfig.setCloseNativeViewClick(closeNativeViewClick);
                BlueXSdk.getInstance().loadFeedNativeAd(context, instanceConfig, new BXNativeAdListener() {
                    @Override
                    public void onFailed(int code, String message) {
                        if (atBiddingListener != null) {
                            atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    }

                    @Override
                    public void onSuccess(BXNativeAd nativeAd) {
                        try {
                            if (nativeAd != null) {
                                TopOnATFeedAd.this.nativeAd = nativeAd;
                                if (atBiddingListener != null) {
                                    // Built with isTemplateAd false, so TopOn treats it as
                                    // self-rendered; it goes back as the cached ad object, letting
                                    // TopOn render it if the bid wins.
                                    ATNativeAd atNativeAd = new ATNativeAd(nativeAd, false);
                                    double bidPrice = nativeAd.getBidPrice();
                                    String requestId = UUID.randomUUID().toString();
                                    // The notice wraps the same BXNativeAd as the cached wrapper,
                                    // so win or loss results reach the instance that will be
                                    // shown.
                                    ATBiddingNoticeNative atBiddingNotice = new ATBiddingNoticeNative(nativeAd);
                                    atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(bidPrice, requestId, atBiddingNotice, ATAdConst.CURRENCY.USD), atNativeAd);
                                }
                            } else {
                                // The same null-ad (-1) and exception (-2) rules apply here as in
                                // the banner adapter.
                                onFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable e) {
                            onFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", e));
                        }
                    }
                });
            } else {
                if (atBiddingListener != null) {
                    atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告位Id获取失败"), null);
                }
            }
        } catch (Throwable e) {
            Log.e("BX_SDK_ADS", logTag + "竞价广告请求异常 : " + e);
            if (atBiddingListener != null) {
                atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        // Returns true on every path; the bidding result is delivered only through the listener.
        return true;
    }

    /**
     * Repeats the load and report steps of startBiddingRequest with a config the caller has
     * already built. It performs no SDK initialization, does not apply the close-click flag and
     * does not touch slotId, so getNetworkPlacementId keeps whatever value a bidding request
     * stored.
     */
    public final void loadFeedAd(Context context, InternalAdConfig instanceConfig, final ATBiddingListener atBiddingListener) {
        BlueXSdk.getInstance().loadFeedNativeAd(context, instanceConfig, new BXNativeAdListener() {
            @Override
            public void onFailed(int code, String message) {
                if (atBiddingListener != null) {
                    atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                }
            }

            @Override
            public void onSuccess(BXNativeAd nativeAd) {
                try {
                    if (nativeAd != null) {
                        TopOnATFeedAd.this.nativeAd = nativeAd;
                        if (atBiddingListener != null) {
                            ATNativeAd atNativeAd = new ATNativeAd(nativeAd, false);
                            double bidPrice = nativeAd.getBidPrice();
                            String requestId = UUID.randomUUID().toString();
                            ATBiddingNoticeNative atBiddingNotice = new ATBiddingNoticeNative(nativeAd);
                            atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(bidPrice, requestId, atBiddingNotice, ATAdConst.CURRENCY.USD), atNativeAd);
                        }
                    } else {
                        onFailed(-1, "广告请求对象为空");
                    }
                } catch (Throwable e) {
                    onFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", e));
                }
            }
        });
    }

    @Override
    public void destory() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
