/*
 * Adapts a TradPlus reward-video slot to reward ads loaded through BlueXSdk. loadCustomAd reads
 * the placement id from the server extras, initialises DMSdkManager and requests the ad. The ad is
 * stored in the ad field and reported loaded only after it renders, while every load and render
 * failure ends in notifyLoadFailed. Playback events from the stored ad are forwarded to the
 * TradPlus show listener. The expected order is loadCustomAd, then isReady, then showAd; closing
 * the ad destroys it through clean, so another load is needed before the next show.
 */
package com.alsatro.sdk.ads.adapter.tradpluspd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alsatro.sdk.support.ViewVisibility;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.reward.TPRewardAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

import com.alsatro.sdk.callbacks.RewardErrorDispatcher;

public class TPRewardVideoAdPd extends TPRewardAdapter {
    public final String logPrefix = "TradPlus激励视频-PD->";
    public String placementId;
    public BXTemplateAd ad;

    /**
     * True only between onRenderSuccess storing an ad and clean clearing it, and only while the ad
     * itself reports ready.
     */
    public boolean isReady() {
        return this.ad != null && this.ad.isReady();
    }

    public void showAd() {
        // The activity comes from GlobalTradPlus, not from a parameter; if it is invalid or no ad
        // is stored, nothing is shown and no callback fires.
        Activity curActivity = GlobalTradPlus.getInstance().getActivity();
        if (this.ad != null && ViewVisibility.isActivityValid(curActivity)) {
            this.ad.showRewardVideoAd(curActivity);
        }
    }

    /**
     * Drops the reference after destroying so isReady turns false; a second call with no ad does
     * nothing.
     */
    public void clean() {
        if (this.ad != null) {
            this.ad.destroy();
            this.ad = null;
        }
    }

    public String getNetworkName() {
        return "BlueX";
    }

    public String getNetworkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    public void loadCustomAd(Context context, Map<String, Object> localExtra, Map<String, String> serverExtra) {
        // 发起非竞价请求
        try {
            Log.i("BX_SDK_ADS", "TradPlus激励视频-PD->发起非竞价请求" + ",serverExtra =" + (serverExtra == null ? "" : serverExtra.toString()) + " ,\nlocalExtra = " + (localExtra == null ? "" : localExtra.toString()));
            // A null map or a missing placementId key fails at once with REQUEST_FAILED, before
            // any SDK setup.
            if (serverExtra == null || !serverExtra.containsKey("placementId")) {
                notifyLoadFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "服务端配置为空,无法获取广告位Id"));
            } else {
                placementId = serverExtra.get("placementId");
                Log.i("BX_SDK_ADS", "TradPlus激励视频-PD->" + "codeId: " + placementId);
                DMSdkManager.getInstance().initSdk(context, localExtra);
                InternalAdConfig adConfig = InternalAdConfig.create(placementId, "tradpluspd");
                BlueXSdk.getInstance().loadRewardVideoAd(context, adConfig, new BXRewardAdListener() {
                    @Override
                    public void onLoadFailed(int code, String message) {
                        notifyLoadFailed(AdError.create(code, message));
                    }

                    @Override
                    public void onRenderFail(int code, String message) {
                        notifyLoadFailed(AdError.create(code, message));
                    }

                    // Loading alone is not reported to TradPlus; the ad is stored and announced
                    // only from onRenderSuccess.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {
                        // With no load listener set, the rendered ad is neither stored nor
                        // reported, so isReady stays false.
                        if (ad != null && null != mLoadAdapterListener) {
                            TPRewardVideoAdPd.this.ad = ad;
                            // The ad's own bid price is passed back to it as the winning price
                            // before it is reported loaded.
                            ad.biddingSuccess(ad.getBidPrice());
                            // Attached before loadAdapterLoaded, so the listener is in place by
                            // the time the host can call showAd.
                            ad.setRewardAdListener(new BXTemplateAd.RewardAdListener() {

                                @Override
                                public void onAdShow() {
                                    if (mShowListener != null) {
                                        mShowListener.onAdShown();
                                    }
                                }

                                @Override
                                public void onVideoError() {
                                    if (mShowListener != null) {
                                        TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                                        // The code sent is always NETWORK_ERROR, whatever caused
                                        // the playback failure.
                                        tpError.setErrorCode(String.valueOf(BxErrorCode.NETWORK_ERROR.getCode()));
                                        tpError.setErrorMessage("播放失败");
                                        mShowListener.onAdVideoError(tpError);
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
                                public void onAdClick() {
                                    if (mShowListener != null) {
                                        mShowListener.onAdClicked();
                                    }
                                }

                                @Override
                                public void onRewardArrived(boolean isRewardValid, Bundle extraInfo) {
                                    // An invalid reward is dropped silently and extraInfo is
                                    // ignored.
                                    if (isRewardValid && mShowListener != null) {
                                        mShowListener.onReward();
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    // clean runs before onAdClosed, so the ad is already destroyed
                                    // and isReady is false when the host hears of the close.
                                    TPRewardVideoAdPd.this.clean();
                                    if (TPRewardVideoAdPd.this.mShowListener != null) {
                                        mShowListener.onAdClosed();
                                    }
                                }
                            });
                            mLoadAdapterListener.loadAdapterLoaded(null);
                        }
                    }

                    @Override
                    public void onLoadFailed(BxError error) {
                        RewardErrorDispatcher.dispatchLoadFailed(this,error);
                    }

                    @Override
                    public void onRenderFail(BxError error) {
                        RewardErrorDispatcher.dispatchRenderFailed(this,error);
                    }
                });
            }
        } catch (Throwable throwable) {
            // Any Throwable, including one from initSdk or the load call, becomes a REQUEST_FAILED
            // error whose message carries the throwable's text and whose cause is the throwable
            // itself.
            notifyLoadFailed(AdError.create(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + throwable).withCause(throwable));
        }
    }

    /**
     * Always logs; the TPError carries the numeric code as a decimal string, so code 1001 becomes
     * "1001", and is sent only when a load listener is set.
     */
    public final void notifyLoadFailed(AdError error) {
        Log.e("BX_SDK_ADS", "TradPlus激励视频-PD->" + error.getErrorMessage());
        if (mLoadAdapterListener != null) {
            TPError tpError = new TPError("Third-party network failed to provide an ad.");
            tpError.setErrorCode(String.valueOf(error.getErrorCode()));
            tpError.setErrorMessage(error.getErrorMessage());
            mLoadAdapterListener.loadAdapterLoadFailed(tpError);
        }
    }
}
