/*
 * Connects AppLovin MAX mediation to the BlueX ad SDK for banner, interstitial and rewarded ads.
 * MAX calls initialize first, then a load method for each format. Each load checks the activity
 * and parameters, builds a config from the third-party placement id, and asks BlueXSdk for an ad
 * with a listener that turns BlueX callbacks into MAX adapter listener calls. Successful loads are
 * finished in a Runnable posted to the main handler, which stores the ad in one of three fields,
 * attaches its event listener and tells MAX the ad is loaded. The show methods and onDestroy read
 * those fields, so showing only works after the matching load has stored an ad.
 */
package com.alsatro.sdk.ads.adapter.max;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.logging.ExceptionMessageFormatter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;

import com.alsatro.sdk.callbacks.BannerErrorDispatcher;
import com.alsatro.sdk.callbacks.InteractionErrorDispatcher;
import com.alsatro.sdk.callbacks.RewardErrorDispatcher;

public class MaxNetworkAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxRewardedAdapter, MaxInterstitialAdapter {

    /**
     * Each field holds the latest ad loaded for its format. The posted success Runnables write
     * them on the main thread, and the show methods and onDestroy read them. A later load of the
     * same format replaces the stored reference.
     */
    public BXTemplateAd bannerAd;
    public BXTemplateAd rewardedAd;
    public BXTemplateAd interstitialAd;

    /**
     * Only hands the AppLovin SDK instance to MediationAdapterBase; BlueX is not touched until
     * initialize runs.
     */
    public MaxNetworkAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * The completion listener gets INITIALIZED_SUCCESS once initSdk returns. If the activity is
     * inactive or anything throws, the failure is logged and reported as INITIALIZED_FAILURE.
     */
    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, MaxAdapter.OnCompletionListener onCompletionListener) {
        try {
            Log.i("BX_SDK_ADS", "Max-触发初始化接口");
            if (ViewVisibility.isActivityValid(activity) && onCompletionListener != null) {
                // The second argument to initSdk is passed as null here.
                DMSdkManager.getInstance().initSdk(activity, null);
                // Success is reported as soon as initSdk returns, with an empty message, so it
                // does not wait for any later BlueX callback.
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, "");
            } else {
                Log.e("BX_SDK_ADS", "Max-适配器初始化失败");
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "activity is not valid");
                }
            }
        } catch (Throwable e) {
            Log.e("BX_SDK_ADS", "Max-适配器初始化异常: " + e);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "init exception : " + e);
            }
        }
    }

    /**
     * Loads a banner through BlueX and reports the outcome to adViewListener. Every listener call
     * is null-guarded, so a null listener simply drops all notifications.
     */
    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat format, Activity activity, MaxAdViewAdapterListener adViewListener) {
        try {
            // The guard fails fast with code -2 when the activity is not active or MAX gave no
            // parameters, and returns before any BlueX request is made.
            if (!ViewVisibility.isActivityValid(activity) || parameters == null) {
                SdkLogger.warn("Max-Banner->发起请求失败,参数为空");
                if (adViewListener != null) {
                    adViewListener.onAdViewAdLoadFailed(new MaxAdapterError(-2, "发起请求失败,参数为空"));
                }
                return;
            }
            // The MAX third-party placement id is used as the BlueX codeId. It is passed together
            // with the "max" tag to InternalAdConfig.create.
            String codeId = parameters.getThirdPartyAdPlacementId();
            SdkLogger.debug("Max-Banner->发起请求,codeId: " + codeId);
            InternalAdConfig adConfig = InternalAdConfig.create(codeId, "max");
            BlueXSdk.getInstance().loadBannerAd(activity, adConfig, new BXBannerAdListener() {
                @Override
                public void onFailed(int code, String message) {
                    if (adViewListener != null) {
                        adViewListener.onAdViewAdLoadFailed(new MaxAdapterError(code, message));
                    }
                }

                @Override
                public void onSuccess(final BXTemplateAd ad) {
                    try {
                        if (adViewListener != null && ad != null) {
                            PlatformSdk.MainHandlerHolder.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The ad is stored before onAdViewAdLoaded, so onDestroy
                                        // can release it once MAX knows about it.
                                        MaxNetworkAdapter.this.bannerAd = ad;
                                        // The winning bid is reported back to BlueX using the ad's
                                        // own price.
                                        ad.biddingSuccess(ad.getBidPrice());
                                        // The event listener is attached before the view reaches
                                        // MAX, so show and click events that fire once MAX adds
                                        // the view are not lost. Close is reported to MAX as
                                        // hidden.
                                        ad.setTemplateAdListener(new BXTemplateAd.AdListener() {
                                            @Override
                                            public void onAdShow() {
                                                if (adViewListener != null) {
                                                    adViewListener.onAdViewAdDisplayed();
                                                }
                                            }

                                            @Override
                                            public void onAdClick() {
                                                if (adViewListener != null) {
                                                    adViewListener.onAdViewAdClicked();
                                                }
                                            }

                                            @Override
                                            public void onAdClose() {
                                                if (adViewListener != null) {
                                                    adViewListener.onAdViewAdHidden();
                                                }
                                            }
                                        });
                                        // MAX receives the BlueX template view and is responsible
                                        // for placing it.
                                        adViewListener.onAdViewAdLoaded(ad.getTemplateView());
                                    } catch (Throwable e) {
                                        ErrorReporter.report("Max->Banner->请求成功后处理异常: ", e);
                                        // Inside the Runnable, this onFailed call resolves to the
                                        // enclosing BXBannerAdListener overload. A failure after
                                        // the ad was obtained therefore reaches MAX as a load
                                        // failure with code -1.
                                        onFailed(-1, ExceptionMessageFormatter.format("请求成功后处理异常: ", e));
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        // This catch covers only getting the handler and posting. Errors here are
                        // reported but MAX is never notified.
                        ErrorReporter.report("Max-banner->请求成功后处理异常: ", e);
                    }
                }

                @Override
                public void onFailed(BxError error) {
                    // The BxError overload is handed to BannerErrorDispatcher, together with this
                    // listener, so the dispatcher can route it.
                    BannerErrorDispatcher.dispatch(this, error);
                }
            });
        } catch (Throwable e) {
            // Catches exceptions thrown synchronously while building the config or starting the
            // request, and reports them to MAX as code -3.
            SdkLogger.debug("Max-Banner->广告请求异常 : " + e);
            if (adViewListener != null) {
                adViewListener.onAdViewAdLoadFailed(new MaxAdapterError(-3, ExceptionMessageFormatter.format("广告请求异常 : ", e)));
            }
        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener interstitialAdapterListener) {
        try {
            // The guard fails with code -3 in this method when the activity is inactive or the
            // parameters are null.
            if (!ViewVisibility.isActivityValid(activity) || parameters == null) {
                SdkLogger.warn("Max-插屏->发起请求失败,参数为空");
                if (interstitialAdapterListener != null) {
                    interstitialAdapterListener.onInterstitialAdLoadFailed(new MaxAdapterError(-3, "发起请求失败,参数为空"));
                }
                return;
            }
            String codeId = parameters.getThirdPartyAdPlacementId();
            SdkLogger.debug("Max-插屏广告->codeId: " + codeId);
            InternalAdConfig adConfig = InternalAdConfig.create(codeId, "max");
            // For interstitials, MAX is told the ad is loaded only after BlueX reports render
            // success. Load success alone does nothing.
            BlueXSdk.getInstance().loadInteractionAd(activity, adConfig, new BXInteractionAdListener() {
                @Override
                public void onLoadFailed(int code, String message) {
                    if (interstitialAdapterListener != null) {
                        interstitialAdapterListener.onInterstitialAdLoadFailed(new MaxAdapterError(code, message));
                    }
                }

                @Override
                public void onRenderFailed(int code, String message) {
                    if (interstitialAdapterListener != null) {
                        interstitialAdapterListener.onInterstitialAdLoadFailed(new MaxAdapterError(code, message));
                    }
                }

                // Intentionally empty: the loaded signal waits for onRenderSuccess.
                @Override
                public void onLoadSuccess(final BXTemplateAd ad) {
                }

                @Override
                public void onLoadFailed(BxError error) {
                    // Load failures carried as BxError are routed through
                    // InteractionErrorDispatcher's load-failure path.
                    InteractionErrorDispatcher.dispatchLoadFailed(this, error);
                }

                // The null checks and main-thread posting work as in the banner path. The order
                // here is to attach the listener, store the ad, report the bid, and then signal
                // loaded.
                @Override
                public void onRenderSuccess(final BXTemplateAd ad) {
                    try {
                        if (interstitialAdapterListener != null && ad != null) {
                            PlatformSdk.MainHandlerHolder.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ad.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
                                            @Override
                                            public void onAdShow() {
                                                if (interstitialAdapterListener != null) {
                                                    interstitialAdapterListener.onInterstitialAdDisplayed();
                                                }
                                            }

                                            // Video start and end have no matching MAX
                                            // interstitial callback and are ignored.
                                            @Override
                                            public void onAdVideoStart() {
                                            }

                                            @Override
                                            public void onAdVideoEnd() {
                                            }

                                            @Override
                                            public void onAdClick() {
                                                if (interstitialAdapterListener != null) {
                                                    interstitialAdapterListener.onInterstitialAdClicked();
                                                }
                                            }

                                            @Override
                                            public void onAdClose() {
                                                if (interstitialAdapterListener != null) {
                                                    interstitialAdapterListener.onInterstitialAdHidden();
                                                }
                                            }

                                            // A video error during playback reaches MAX as a
                                            // display failure with code -1.
                                            @Override
                                            public void onVideoError() {
                                                if (interstitialAdapterListener != null) {
                                                    interstitialAdapterListener.onInterstitialAdDisplayFailed(new MaxAdapterError(-1, "广告播放失败"));
                                                }
                                            }
                                        });
                                        // The ad is stored before onInterstitialAdLoaded, so
                                        // showInterstitialAd finds it as soon as MAX considers the
                                        // ad ready.
                                        MaxNetworkAdapter.this.interstitialAd = ad;
                                        ad.biddingSuccess(ad.getBidPrice());
                                        interstitialAdapterListener.onInterstitialAdLoaded();
                                    } catch (Throwable e) {
                                        ErrorReporter.report("Max->Banner->请求成功后处理异常: ", e);
                                        // This resolves to the enclosing listener's
                                        // onLoadFailed(int, String), so a failure after rendering
                                        // reaches MAX as a load failure with code -2.
                                        onLoadFailed(-2, ExceptionMessageFormatter.format("请求成功后处理异常: ", e));
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report("Max->插屏渲染完成后处理异常: ", e);
                    }
                }

                @Override
                public void onRenderFailed(BxError error) {
                    // Render failures carried as BxError go through InteractionErrorDispatcher's
                    // render-failure path.
                    InteractionErrorDispatcher.dispatchRenderFailed(this, error);
                }
            });
        } catch (Throwable e) {
            SdkLogger.debug("Max-插屏->广告请求异常 : " + e);
            if (interstitialAdapterListener != null) {
                // Synchronous exceptions from the request are reported to MAX as a load failure
                // with code -4.
                interstitialAdapterListener.onInterstitialAdLoadFailed(new MaxAdapterError(-4, ExceptionMessageFormatter.format("广告请求异常 : ", e)));
            }
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener rewardedAdapterListener) {
        try {
            // The guard fails fast with code -2 on an inactive activity or null parameters.
            if (!ViewVisibility.isActivityValid(activity) || parameters == null) {
                SdkLogger.warn("Max-激励视频->发起请求失败,参数为空");
                if (rewardedAdapterListener != null) {
                    rewardedAdapterListener.onRewardedAdLoadFailed(new MaxAdapterError(-2, "发起请求失败,参数为空"));
                }
                return;
            }
            String codeId = parameters.getThirdPartyAdPlacementId();
            SdkLogger.debug("Max-激励视频->codeId: " + codeId);
            InternalAdConfig adConfig = InternalAdConfig.create(codeId, "max");
            // As with interstitials, rewarded readiness depends on render success. Load and render
            // failures in either form end up as a MAX load failure.
            BlueXSdk.getInstance().loadRewardVideoAd(activity, adConfig, new BXRewardAdListener() {
                @Override
                public void onLoadFailed(int code, String message) {
                    if (rewardedAdapterListener != null) {
                        rewardedAdapterListener.onRewardedAdLoadFailed(new MaxAdapterError(code, message));
                    }
                }

                @Override
                public void onRenderFail(int code, String message) {
                    if (rewardedAdapterListener != null) {
                        rewardedAdapterListener.onRewardedAdLoadFailed(new MaxAdapterError(code, message));
                    }
                }

                @Override
                public void onLoadFailed(BxError error) {
                    RewardErrorDispatcher.dispatchLoadFailed(this, error);
                }

                @Override
                public void onRenderFail(BxError error) {
                    RewardErrorDispatcher.dispatchRenderFailed(this, error);
                }

                // Intentionally empty: the loaded signal waits for onRenderSuccess.
                @Override
                public void onLoadSuccess(final BXTemplateAd ad) {
                }

                @Override
                public void onRenderSuccess(final BXTemplateAd ad) {
                    try {
                        if (rewardedAdapterListener != null && ad != null) {
                            PlatformSdk.MainHandlerHolder.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Here the ad is stored before its listener is attached,
                                        // and both happen before onRewardedAdLoaded.
                                        MaxNetworkAdapter.this.rewardedAd = ad;
                                        ad.setRewardAdListener(new BXTemplateAd.RewardAdListener() {
                                            // onAdShow is ignored, because the display is reported
                                            // to MAX at video start instead.
                                            @Override
                                            public void onAdShow() {
                                            }

                                            @Override
                                            public void onAdVideoStart() {
                                                if (rewardedAdapterListener != null) {
                                                    rewardedAdapterListener.onRewardedAdDisplayed();
                                                }
                                            }

                                            @Override
                                            public void onAdVideoEnd() {
                                            }

                                            // A video error is reported to MAX as the predefined
                                            // MaxAdapterError.AD_NOT_READY, not as a custom code.
                                            @Override
                                            public void onVideoError() {
                                                if (rewardedAdapterListener != null) {
                                                    rewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
                                                }
                                            }

                                            @Override
                                            public void onAdClick() {
                                                if (rewardedAdapterListener != null) {
                                                    rewardedAdapterListener.onRewardedAdClicked();
                                                }
                                            }

                                            @Override
                                            public void onAdClose() {
                                                if (rewardedAdapterListener != null) {
                                                    rewardedAdapterListener.onRewardedAdHidden();
                                                }
                                            }

                                            // The reward reaches MAX only when verify is true; an
                                            // unverified reward is dropped without any callback.
                                            // The bundle is not read, and the MaxReward always
                                            // returns amount 0 and a fixed label.
                                            @Override
                                            public void onRewardArrived(boolean verify, Bundle bundle) {
                                                if (verify && rewardedAdapterListener != null) {
                                                    rewardedAdapterListener.onUserRewarded(new MaxReward() {
                                                        @Override
                                                        public int getAmount() {
                                                            return 0;
                                                        }

                                                        @Override
                                                        public String getLabel() {
                                                            return "";
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        // MAX is told the ad is loaded only after the reward
                                        // listener is in place, so no reward or close event can
                                        // arrive without a handler.
                                        rewardedAdapterListener.onRewardedAdLoaded();
                                    } catch (Throwable e) {
                                        ErrorReporter.report("Max->Banner->请求成功后处理异常: ", e);
                                        // This resolves to the enclosing listener's
                                        // onLoadFailed(int, String), so a failure after rendering
                                        // reaches MAX as a load failure with code -1.
                                        onLoadFailed(-1, ExceptionMessageFormatter.format("请求成功后处理异常: ", e));
                                    }
                                }
                            });
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report("Max->激励视频渲染完成后处理异常: ", e);
                    }
                }
            });
        } catch (Throwable e) {
            SdkLogger.debug("Max-激励视频->广告请求异常 : " + e);
            if (rewardedAdapterListener != null) {
                // Synchronous exceptions from the request are reported to MAX as a load failure
                // with code -3.
                rewardedAdapterListener.onRewardedAdLoadFailed(new MaxAdapterError(-3, ExceptionMessageFormatter.format("广告请求异常 : ", e)));
            }
        }
    }

    /**
     * Three checks must all pass: the activity is active, an interstitial is stored, and isReady
     * returns true. Otherwise MAX gets a display failure with code -5.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener interstitialAdapterListener) {
        try {
            if (!ViewVisibility.isActivityValid(activity) || this.interstitialAd == null || !this.interstitialAd.isReady()) {
                if (interstitialAdapterListener != null) {
                    interstitialAdapterListener.onInterstitialAdDisplayFailed(new MaxAdapterError(-5, "Activity为空或广告对象为空,播放失败"));
                }
                return;
            }
            // Display, click, close and video-error events come back through the
            // InteractionAdListener attached during load, not through the listener passed to this
            // method.
            this.interstitialAd.showInteractionAd(activity);
        } catch (Throwable e) {
            ErrorReporter.report("Max->插屏显示异常: ", e);
            if (interstitialAdapterListener != null) {
                interstitialAdapterListener.onInterstitialAdDisplayFailed(new MaxAdapterError(-5, ExceptionMessageFormatter.format("广告显示异常 : ", e)));
            }
        }
    }

    /**
     * Only a stored rewarded ad is checked here; the activity is not checked. A null ad reaches
     * MAX as a display failure with code -3.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener rewardedAdapterListener) {
        try {
            if (this.rewardedAd != null) {
                // The bid is reported to BlueX again with the ad's price just before showing; the
                // load path did not make this call for rewarded ads.
                this.rewardedAd.biddingSuccess(this.rewardedAd.getBidPrice());
                this.rewardedAd.showRewardVideoAd(activity);
            } else if (rewardedAdapterListener != null) {
                rewardedAdapterListener.onRewardedAdDisplayFailed(new MaxAdapterError(-3, "ad is null , show failed "));
            }
        } catch (Throwable e) {
            ErrorReporter.report("Max->激励视频显示异常: ", e);
            if (rewardedAdapterListener != null) {
                rewardedAdapterListener.onRewardedAdDisplayFailed(new MaxAdapterError(-3, ExceptionMessageFormatter.format("广告显示异常 : ", e)));
            }
        }
    }

    /**
     * Returns AppLovinSdk.VERSION as the adapter version string.
     */
    @Override
    public String getAdapterVersion() {
        return AppLovinSdk.VERSION;
    }

    /**
     * The network SDK version is read from the BlueX SDK configuration.
     */
    @Override
    public String getSdkVersion() {
        return BlueXSdk.config().getSdkVersion();
    }

    /**
     * Each stored ad is destroyed and then set to null. A second call therefore does nothing, and
     * later show calls fail through their null checks (code -5 for interstitial, -3 for rewarded)
     * unless a new load runs first.
     */
    @Override
    public void onDestroy() {
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
        if (this.rewardedAd != null) {
            this.rewardedAd.destroy();
            this.rewardedAd = null;
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
    }
}
