/*
 * Loads a rewarded video ad on the shared platform executor and relays both load and render outcomes
 * to the caller's listener. The task creates an RewardVideoAd for the config, records it in the
 * request info, applies load options and starts loadAd with a wrapper listener, loading lazily
 * only for cache requests. Successes pass straight through, and int-coded load or render failures
 * are turned into BxError via AdError. Any exception during submission or inside the task is
 * reported as a load failure with code -1.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.callbacks.RewardErrorDispatcher;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.splash.RewardVideoAd;
import com.alsatro.sdk.util.ExceptionLogger;

public class RewardVideoAdLoader implements AdLoader<BXTemplateAd, BXAdConfig, BXRewardAdListener> {
    public static final String TAG = "RewardVideoAdLoader";

    @Override
    public AdType getAdType() {
        return AdType.REWARD_VIDEO;
    }

    @Override
    public boolean isPreloadable() {
        return true;
    }

    @Override
    public void load(Context context, BXAdConfig adConfig, BXRewardAdListener adListener, AdRequestInfo requestInfo) {
        try {
            // Nothing keeps the submitted Future; run catches its own exceptions.
            PlatformSdk.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        RewardVideoAd bxRewardAd = new RewardVideoAd(context, adConfig);
                        if (requestInfo != null) {
                            // Put into the extras before loading starts, so the request info holds
                            // the ad object whatever the outcome.
                            requestInfo.putExtra("baseAd", bxRewardAd);
                        }
                        if (requestInfo != null && requestInfo.getLoadOptions() != null) {
                            bxRewardAd.setLoadOptions(requestInfo.getLoadOptions());
                        }
                        // False when requestInfo is null.
                        boolean lazyLoad = requestInfo != null && requestInfo.isCacheRequest();
                        bxRewardAd.loadAd(new BXRewardAdListener() {
                            @Override
                            public void onLoadSuccess(BXTemplateAd ad) {
                                if (adListener != null) {
                                    adListener.onLoadSuccess(ad);
                                }
                            }

                            @Override
                            public void onLoadFailed(BxError loadError) {
                                // Hands this wrapper, not adListener, to the dispatcher for load
                                // failures.
                                RewardErrorDispatcher.dispatchLoadFailed(this, loadError);
                            }

                            @Override
                            public void onLoadFailed(int errorCode, String errorMessage) {
                                // Converts the code and message through AdError so adListener gets
                                // the same BxError type as the other failure paths.
                                if (adListener != null) {
                                    AdError errorResult = AdError.create(errorCode, errorMessage);
                                    BxError loadError = errorResult.toBxError();
                                    adListener.onLoadFailed(loadError);
                                }
                            }

                            @Override
                            public void onRenderSuccess(BXTemplateAd bxTemplateAd) {
                                if (adListener != null) {
                                    adListener.onRenderSuccess(bxTemplateAd);
                                }
                            }

                            @Override
                            public void onRenderFail(BxError renderError) {
                                // Render failures that carry a BxError go to the dispatcher's
                                // render path, again with this wrapper as the target.
                                RewardErrorDispatcher.dispatchRenderFailed(this, renderError);
                            }

                            @Override
                            public void onRenderFail(int errorCode, String errorMessage) {
                                // Uses the same conversion as for load failures, delivered to
                                // onRenderFail.
                                if (adListener != null) {
                                    AdError errorResult = AdError.create(errorCode, errorMessage);
                                    BxError renderError = errorResult.toBxError();
                                    adListener.onRenderFail(renderError);
                                }
                            }
                        }, lazyLoad);
                    } catch (Exception e) {
                        // Any exception from the constructor, setLoadOptions or loadAd is reported
                        // through onLoadFailed with code -1, never through onRenderFail.
                        ExceptionLogger.log(e, new StringBuilder("RewardVideoAdLoader load异常: "));
                        if (adListener != null) {
                            AdError errorResult = AdError.create(-1, "加载异常: " + e.getMessage());
                            adListener.onLoadFailed(errorResult.toBxError());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers failure to obtain the executor or to submit the task. In that case the
            // listener is called on the caller's thread.
            ExceptionLogger.log(e, new StringBuilder("RewardVideoAdLoader 提交任务异常: "));
            if (adListener != null) {
                AdError errorResult = AdError.create(-1, "提交任务异常: " + e.getMessage());
                adListener.onLoadFailed(errorResult.toBxError());
            }
        }
    }
}
