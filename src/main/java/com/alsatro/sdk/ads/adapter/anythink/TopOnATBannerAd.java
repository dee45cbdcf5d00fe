/*
 * Serves BlueX banner ads to TopOn through client-side bidding only; loadCustomNetworkAd just
 * logs. startBiddingRequest reads slot_id from the server extras, initializes DMSdkManager, and
 * loads a banner through BlueXSdk. On success it keeps the BXTemplateAd and reports its price with
 * a fresh UUID request id and an ATBiddingNoticeTemplate. TopOn later fetches the view through
 * getBannerView, which also wires show, click and close events to its impression listener.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.debug.RedirectLogger;
import com.secmtp.sdk.banner.unitgroup.api.CustomBannerAdapter;
import com.secmtp.sdk.banner.unitgroup.api.CustomBannerEventListener;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingListener;
import com.secmtp.sdk.core.api.ATBiddingResult;

import java.util.Map;
import java.util.UUID;

public class TopOnATBannerAd extends CustomBannerAdapter {

    /**
     * Set only by startBiddingRequest; until then getNetworkPlacementId reports an empty string.
     */
    public String slotId;
    public BXTemplateAd templateAd;
    public final String logTag = "TopOn-AnyThink-Banner->";

    @Override
    public View getBannerView() {
        if (templateAd != null) {
            // A new listener replaces the old one on every call. Each callback reads
            // mImpressionEventListener when it fires and skips the event if that field is still
            // null.
            templateAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
                @Override
                public void onAdShow() {
                    CustomBannerEventListener listener = mImpressionEventListener;
                    if (listener != null) {
                        listener.onBannerAdShow();
                    }
                }

                @Override
                public void onAdClick() {
                    CustomBannerEventListener listener = mImpressionEventListener;
                    if (listener != null) {
                        listener.onBannerAdClicked();
                    }
                }

                @Override
                public void onAdClose() {
                    CustomBannerEventListener listener = mImpressionEventListener;
                    if (listener != null) {
                        listener.onBannerAdClose();
                    }
                }
            });
            return templateAd.getTemplateView();
        }
        // No view exists before a successful bid or after destory.
        return null;
    }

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
        String codeId = TextUtils.isEmpty(slotId) ? "" : slotId ;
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
            // Without a slot_id entry, nothing is loaded and the bid fails at once with a fixed
            // message.
            if (serverExtra != null && serverExtra.containsKey("slot_id")) {
                slotId = (String) serverExtra.get("slot_id");
                Log.i("BX_SDK_ADS", logTag + "codeId = " + slotId);
                // The SDK is initialized with the local extras before the load request uses
                // InternalAdConfig.
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig internalAdConfig = InternalAdConfig.create(slotId, "anythink");
                BlueXSdk.getInstance().loadBannerAd(context, internalAdConfig, new BXBannerAdListener() {
                    @Override
                    public void onFailed(int code, String message) {
                        if (atBiddingListener != null) {
                            // The BlueX error code is dropped; only the message reaches TopOn.
                            atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
                        }
                    }

                    @Override
                    public void onSuccess(BXTemplateAd templateAd) {
                        try {
                            if (templateAd != null) {
                                // Stored before the listener check, so getBannerView and destory
                                // can reach the ad even when no listener was given.
                                TopOnATBannerAd.this.templateAd = templateAd;
                                if (atBiddingListener != null) {
                                    double bidPrice = TopOnATBannerAd.this.templateAd.getBidPrice();
                                    String requestId = UUID.randomUUID().toString();
                                    ATBiddingNoticeTemplate atBiddingNotice = new ATBiddingNoticeTemplate(TopOnATBannerAd.this.templateAd,logTag);
                                    // No custom ad object goes with the result, unlike the feed
                                    // adapter; TopOn obtains the banner through getBannerView
                                    // instead.
                                    atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(bidPrice, requestId, atBiddingNotice, ATAdConst.CURRENCY.USD), null);
                                }
                            } else {
                                // A success callback carrying no ad counts as failure code -1, and
                                // an exception thrown while reporting success becomes code -2.
                                // Both end up in the same onFailed path.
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
            // Catches only synchronous failures from the request setup; errors raised later inside
            // the load callbacks are handled there.
            Log.e("BX_SDK_ADS", logTag + "竞价广告请求异常 : " + e);
            if (atBiddingListener != null) {
                atBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("广告请求异常"), null);
            }
        }
        // Always true, even after a failure was reported, so the outcome reaches TopOn only
        // through the listener.
        return true;
    }

    @Override
    public void destory() {
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }
}
