/*
 * Loads a banner ad off the calling thread. A task on the shared platform executor builds an
 * ExposureCache from the config, records it in the request info, applies its load options and
 * starts the load. Successes go straight to the caller's listener, and int-coded failures are
 * converted to BxError first. Any exception during submission or inside the task is reported as a
 * failed load with code -1. Every listener call is null-guarded, so a null listener simply drops
 * results.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.callbacks.BannerErrorDispatcher;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.splash.ExposureCache;
import com.alsatro.sdk.util.ExceptionLogger;

import java.util.concurrent.ExecutorService;

public class BannerAdLoader implements AdLoader<BXTemplateAd, BXAdConfig, BXBannerAdListener> {
    public static final String TAG = "BannerAdLoader";
    
    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
    @Override
    public boolean isPreloadable() {
        return true; 
    }
    @Override
    public void load(Context context, BXAdConfig adConfig, BXBannerAdListener adListener, AdRequestInfo requestInfo) {
        try {
            ExecutorService cachedPool = PlatformSdk.getExecutor();
            // The returned Future is not kept; run catches its own exceptions and reports them
            // through the listener.
            cachedPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        ExposureCache bannerAd = new ExposureCache(context, adConfig);
                        
                        if (requestInfo != null) {
                            // Stored before the load starts, so the ad object can be reached from
                            // the request info even if the load fails.
                            requestInfo.putExtra("baseAd", bannerAd);
                        }
                        
                        if (requestInfo != null && requestInfo.getLoadOptions() != null) {
                            bannerAd.setLoadOptions(requestInfo.getLoadOptions());
                        }
                        
                        // False when requestInfo is null; only cache requests pass true to load.
                        boolean isLazyLoad = requestInfo != null && requestInfo.isCacheRequest();
                        
                        bannerAd.load(new BXBannerAdListener() {
                            @Override
                            public void onSuccess(BXTemplateAd ad) {
                                if (adListener != null) {
                                    adListener.onSuccess(ad);
                                }
                            }
                            
                            @Override
                            public void onFailed(BxError error) {
                                // Passes this wrapper, not adListener, to the dispatcher.
                                BannerErrorDispatcher.dispatch(this, error);
                            }
                            
                            @Override
                            public void onFailed(int code, String msg) {
                                if (adListener != null) {
                                    // The code and message are wrapped in an AdError so they reach
                                    // the listener as a BxError.
                                    AdError errorResult = AdError.create(code, msg);
                                    BxError bxError = errorResult.toBxError();
                                    adListener.onFailed(bxError);
                                }
                            }
                        }, isLazyLoad);
                        
                    } catch (Exception e) {
                        ExceptionLogger.log(e, new StringBuilder("BannerAdLoader load异常: "));
                        if (adListener != null) {
                            // An exception in the task, for example from the ExposureCache
                            // constructor or from load, becomes a code -1 failure on the executor
                            // thread.
                            AdError errorResult = AdError.create(-1, "加载异常: " + e.getMessage());
                            adListener.onFailed(errorResult.toBxError());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached when getting the executor or submitting the task fails, for instance with
            // RejectedExecutionException. In that case the listener is called on the caller's
            // thread.
            ExceptionLogger.log(e, new StringBuilder("BannerAdLoader 提交任务异常: "));
            if (adListener != null) {
                AdError errorResult = AdError.create(-1, "提交任务异常: " + e.getMessage());
                adListener.onFailed(errorResult.toBxError());
            }
        }
    }
}
