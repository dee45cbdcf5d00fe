/*
 * Runs a BlueX rewarded video as a TradPlus client-side bidding adapter. getC2SBidding reads
 * placementId from serverExtra, initialises the SDK and loads the ad. On render success it keeps
 * the ad, reports its price to the token listener and sets biddingReady. TradPlus then calls
 * loadCustomAd, which proceeds only after that. It attaches playback callbacks that forward to
 * mShowListener and reports the adapter as loaded. showAd confirms the winning price and shows the
 * ad in the current activity. setLossNotifications passes a lost auction to the ad, and clean
 * resets the state for reuse.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.AdError;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

import com.alsatro.sdk.callbacks.RewardErrorDispatcher;

public class TPRewardVideoAd extends TPRewardAdapter {

    /**
     * Set only in onRenderSuccess and cleared by clean; every later step depends on it being
     * non-null.
     */
    public BXTemplateAd templateAd;
    /**
     * Stored before the try block so that validation failures and the asynchronous load callbacks
     * can still report through notifyBiddingFailed.
     */
    public TPBaseAdapter.OnC2STokenListener c2sTokenListener;
    /**
     * True only after a price has been reported to a non-null token listener. It gates
     * loadCustomAd and is cleared by clean and by a video error.
     */
    public boolean biddingReady;
    public String placementId;
    public final String logTag = "TradPlus激励视频->";

    @Override
    public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtra, TPBaseAdapter.OnC2STokenListener c2sTokenListener) {
        this.c2sTokenListener = c2sTokenListener;
        try {
            Log.i("BX_SDK_ADS", logTag + "发起bidding竞价请求,serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtras == null ? "" : localExtras.toString()));
            // A missing placementId fails the bid at once with REQUEST_FAILED, before any SDK
            // initialisation or load happens.
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                notifyBiddingFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
                return;
            }
            placementId = serverExtra.get("placementId");
            Log.i("BX_SDK_ADS", logTag + "codeId: " + placementId);
            DMSdkManager.getInstance().initSdk(context, localExtras);
            InternalAdConfig adConfig = InternalAdConfig.create(placementId, "tradplus");
            BlueXSdk.getInstance().loadRewardVideoAd(context, adConfig, new BXRewardAdListener() {
                @Override
                public void onRenderSuccess(BXTemplateAd ad) {
                    templateAd = ad;
                    // With no token listener the ad is still kept but biddingReady stays false, so
                    // loadCustomAd will later return without reporting.
                    if (TPRewardVideoAd.this.c2sTokenListener != null) {
                        Map<String, Object> map = new HashMap<>();
                        // TradPlus receives the bid under the "ecpm" key, taken directly from the
                        // ad's own bid price.
                        map.put("ecpm", ad.getBidPrice());
                        TPRewardVideoAd.this.c2sTokenListener.onC2SBiddingResult(map);
                        biddingReady = true;
                    }
                }

                @Override
                public void onLoadSuccess(BXTemplateAd ad) {}

                @Override
                public void onRenderFail(int code, String message) {
                    notifyBiddingFailed(AdError.create(code, message));
                }

                @Override
                public void onLoadFailed(int code, String message) {
                    notifyBiddingFailed(AdError.create(code, message));
                }

                @Override
                public void onLoadFailed(BxError error) {
                    // The BxError overloads are handed to RewardErrorDispatcher together with this
                    // listener, instead of going through notifyBiddingFailed here.
                    RewardErrorDispatcher.dispatchLoadFailed(this, error);
                }

                @Override
                public void onRenderFail(BxError error) {
                    RewardErrorDispatcher.dispatchRenderFailed(this, error);
                }
            });
        } catch (Throwable th) {
            // Any exception during setup, including from SDK init, becomes a bidding failure that
            // carries the original throwable as its cause.
            notifyBiddingFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + th).withCause(th));
        }
    }

    @Override
    public void setLossNotifications(String winnerEcpm, String localExtraECPMLevel, String thirdExtraLoss) {
        super.setLossNotifications(winnerEcpm, localExtraECPMLevel, thirdExtraLoss);
        try {
            // For example, winnerEcpm "3.5" calls biddingFailed(3.5, 0). A null or empty value is
            // skipped, and a string that does not parse throws inside the try and is reported.
            if (templateAd != null && !TextUtils.isEmpty(winnerEcpm)) {
                templateAd.biddingFailed(Double.valueOf(winnerEcpm), 0);
            }
        } catch (Throwable th) {
            ErrorReporter.report("TradPlus激励视频->竞价失败回调处理异常: ", th);
        }
    }

    public final void notifyBiddingFailed(AdError error) {
        Log.e("BX_SDK_ADS", logTag + error.getErrorMessage());
        if (c2sTokenListener != null) {
            // The numeric error code is sent as a string because the token listener takes string
            // codes.
            c2sTokenListener.onC2SBiddingFailed(String.valueOf(error.getErrorCode()), error.getErrorMessage());
        }
    }

    @Override
    public void clean() {
        // Clearing the flag first means a later loadCustomAd returns early even if destroy throws.
        biddingReady = false;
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
    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    @Override
    public boolean isReady() {
        // Requires both that a bid has produced an ad and that the ad itself reports ready; after
        // clean this is false.
        return templateAd != null && templateAd.isReady();
    }

    @Override
    public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtra) {
        // Without a completed bid, a kept ad and a load listener, the call returns silently and
        // never tells TradPlus about success or failure.
        if (!biddingReady || templateAd == null || mLoadAdapterListener == null) {
            return;
        }
        templateAd.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
            @Override
            public void onAdShow() {
                if (mShowListener != null) {
                    mShowListener.onAdShown();
                }
            }

            @Override
            public void onAdClick() {
                if (mShowListener != null) {
                    mShowListener.onAdClicked();
                }
            }

            @Override
            public void onVideoError() {
                // A playback error clears biddingReady but keeps templateAd. TradPlus gets a
                // TPError whose code is NETWORK_ERROR's numeric code as a string.
                biddingReady = false;
                if (mShowListener != null) {
                    TPError error = new TPError("Third-party network failed to provide an ad.");
                    error.setErrorCode(String.valueOf(BxErrorCode.NETWORK_ERROR.getCode()));
                    error.setErrorMessage("播放失败");
                    mShowListener.onAdVideoError(error);
                }
            }

            @Override
            public void onAdClose() {
                // clean runs before the close is forwarded, so the ad is already destroyed and
                // templateAd is null when TradPlus handles onAdClosed.
                clean();
                if (mShowListener != null) {
                    mShowListener.onAdClosed();
                }
            }

            @Override
            public void onAdVideoStart() {
                if (mShowListener != null) {
                    mShowListener.onAdVideoStart();
                }
            }

            @Override
            public void onAdVideoEnd() {
                if (mShowListener != null) {
                    mShowListener.onAdVideoEnd();
                }
            }

            @Override
            public void onRewardArrived(boolean isRewardSuccess, Bundle bundle) {
                if (isRewardSuccess && mShowListener != null) {
                    mShowListener.onReward();
                }
            }
        });
        // The loaded signal is sent only after the listener is attached, so every show event
        // reaches mShowListener.
        mLoadAdapterListener.loadAdapterLoaded(null);
    }


    @Override
    public void showAd() {
        if (templateAd == null) {
            return;
        }
        // The price TradPlus settled on is taken from the inherited getC2sprice, logged as dollars
        // and confirmed to the ad as a win just before display.
        double ecpm = getC2sprice();
        SdkLogger.debug(logTag + "竞价成功的报价: " + ecpm + " 美元");
        templateAd.biddingSuccess(ecpm);
        // The ad is shown in the activity TradPlus currently tracks, not in the context passed to
        // getC2SBidding.
        Activity activity = GlobalTradPlus.getInstance().getActivity();
        templateAd.showRewardVideoAd(activity);
    }

}
