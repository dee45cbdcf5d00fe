/*
 * Connects a BlueX native feed ad to the ThinkUp mediation native adapter through client-side
 * bidding. startBiddingRequest reads the slot id and an optional close-click flag from the extras,
 * initialises the SDK and loads a feed ad. On success it keeps the ad in nativeAd and reports the
 * price to the listener together with a TopOnNativeAd wrapper. loadFeedAd repeats the same
 * callback handling for a config the caller has already built. destory releases whichever ad was
 * stored last.
 */
package com.alsatro.sdk.ads.adapter.topon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;
import java.util.UUID;

public class TopOnFeedAd extends CustomNativeAdapter {

    public String codeId;
    /**
     * Starts false and is overwritten only when localExtra contains the key. Because it is never
     * reset, a value from an earlier bid carries over to later bids on the same instance that omit
     * the key.
     */
    public boolean closeNativeViewClick = false;
    public BXNativeAd nativeAd;
    public final String logTag = "TopOn信息流->";

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final TUBiddingListener listener) {

        try {
            Log.i("BX_SDK_ADS", logTag + "发起bidding竞价请求" + ",serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));

            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                // A non-String value throws here, and the outer catch reports it as a failed bid.
                codeId = (String) serverExtra.get("slot_id");

                if (null != localExtra && localExtra.size() > 0 && localExtra.containsKey("bx_close_native_view_click")) {
                    // The cast unboxes the value. A null or non-Boolean value throws, and the
                    // outer catch turns that into a fail result.
                    closeNativeViewClick = (boolean) localExtra.get("bx_close_native_view_click");
                }

                Log.i("BX_SDK_ADS", logTag + "codeId = " + codeId);


                DMSdkManager.getInstance().initSdk(context, localExtra);

                BXAdConfig config = InternalAdConfig.create(codeId, "topon");
                // The flag is copied into the config before the load, so it applies to this
                // request.
                config.setCloseNativeViewClick(closeNativeViewClick);
                BlueXSdk.getInstance().loadFeedNativeAd(context, config, new BXNativeAdListener() {
                    @Override
                    public void onFailed(int code, String msg) {
                        if (null != listener) {
                            listener.onC2SBiddingResultWithCache(TUBiddingResult.fail(msg), null);
                        }
                    }

                    @Override
                    public void onSuccess(BXNativeAd nativeAd) {
                        try {
                            if (nativeAd != null) {
                                // The outer class is named explicitly because the callback
                                // parameter hides the field. The stored ad is what destory
                                // releases.
                                TopOnFeedAd.this.nativeAd = nativeAd;

                                if (null != listener) {

                                    // Unlike the banner adapter, the ad is passed back as a
                                    // TopOnNativeAd wrapper in the second argument. The wrapper is
                                    // built only when a listener exists.
                                    TopOnNativeAd topOnNativeAd = new TopOnNativeAd(nativeAd, false);
                                    listener.onC2SBiddingResultWithCache(TUBiddingResult.success(nativeAd.getBidPrice(), UUID.randomUUID().toString(),
                                            new BiddingNoticeNative(nativeAd),
                                            TUAdConst.CURRENCY.USD), topOnNativeAd);
                                }

                            } else {
                                // A null ad reported as success takes the failure path with code
                                // -1.
                                onFailed(-1, "广告请求对象为空");
                            }
                        } catch (Throwable t) {
                            // Exceptions while building the result become failures with code -2
                            // and a formatted message.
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
    public String getNetworkPlacementId() {

        String placementId;
        // Null and empty slot ids both become "".
        if (TextUtils.isEmpty(codeId)) {
            placementId = "";
        } else {
            placementId = codeId;
        }

        RedirectLogger.log(logTag + "getNetworkPlacementId() -> codeId = ", placementId);
        return placementId;
    }

    @Override
    public void destory() {
        // The reference is cleared so that a second call does nothing.
        if (null != nativeAd) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // The ad was already obtained during bidding, so this method only logs.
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


    /**
     * Unlike startBiddingRequest, this neither calls initSdk nor sets codeId or the close-click
     * flag. Unless an earlier bid set codeId, getNetworkPlacementId returns "".
     */
    public final void loadFeedAd(Context context, InternalAdConfig config, final TUBiddingListener listener) {

        BlueXSdk.getInstance().loadFeedNativeAd(context, config, new BXNativeAdListener() {
            @Override
            public void onFailed(int code, String msg) {
                if (null != listener) {
                    listener.onC2SBiddingResultWithCache(TUBiddingResult.fail(msg), null);
                }
            }

            @Override
            public void onSuccess(BXNativeAd nativeAd) {
                try {
                    if (nativeAd != null) {
                        // Replaces any ad stored earlier without destroying it.
                        TopOnFeedAd.this.nativeAd = nativeAd;

                        if (null != listener) {

                            TopOnNativeAd topOnNativeAd = new TopOnNativeAd(nativeAd, false);
                            listener.onC2SBiddingResultWithCache(TUBiddingResult.success(nativeAd.getBidPrice(), UUID.randomUUID().toString(),
                                    new BiddingNoticeNative(nativeAd),
                                    TUAdConst.CURRENCY.USD), topOnNativeAd);
                        }

                    } else {
                        onFailed(-1, "广告请求对象为空");
                    }
                } catch (Throwable t) {
                    onFailed(-2, ExceptionMessageFormatter.format("广告请求成功后TopOn处理出现异常: ", t));
                }
            }
        });

    }

}
