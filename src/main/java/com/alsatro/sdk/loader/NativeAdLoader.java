/*
 * Loads a native feed ad on the shared platform executor. The task builds a NativeFeedAd for the
 * config, records it in the request info under "baseAd", applies any load options and calls
 * loadAd, passing true only for cache requests. A wrapper listener forwards successes, converts
 * int-coded failures into BxError, and sends BxError failures to FeedFailureNotifier. Exceptions
 * from submission or from the task reach the listener as code -1 failures, and each call is
 * guarded against a null listener.
 */
package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.callbacks.FeedFailureNotifier;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.splash.NativeFeedAd;
import com.alsatro.sdk.util.ExceptionLogger;

import java.util.concurrent.ExecutorService;

public class NativeAdLoader implements AdLoader<BXNativeAd, BXAdConfig, BXNativeAdListener>{
    public static final String TAG = "NativeAdLoader";
    
    @Override
    public AdType getAdType() {
        return AdType.NATIVE;
    }
    @Override
    public boolean isPreloadable() {
        return true; 
    }
    @Override
    public void load(Context context, BXAdConfig adConfig, BXNativeAdListener adListener, AdRequestInfo requestInfo) {
        try {
            ExecutorService cachedPool = PlatformSdk.getExecutor();
            // The Future from submit is dropped, so errors are reported only through the listener.
            cachedPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        NativeFeedAd nativeAd = new NativeFeedAd(context, adConfig);
                        
                        if (requestInfo != null) {
                            // Stored first so the request info refers to the ad object even if
                            // loading throws below.
                            requestInfo.putExtra("baseAd", nativeAd);
                        }
                        
                        if (requestInfo != null && requestInfo.getLoadOptions() != null) {
                            nativeAd.setLoadOptions(requestInfo.getLoadOptions());
                        }
                        
                        // requestInfo may be null here, in which case the load is not lazy.
                        boolean isLazyLoad = requestInfo != null && requestInfo.isCacheRequest();
                        
                        nativeAd.loadAd(new BXNativeAdListener() {
                            @Override
                            public void onSuccess(BXNativeAd ad) {
                                if (adListener != null) {
                                    adListener.onSuccess(ad);
                                }
                            }
                            
                            @Override
                            public void onFailed(BxError error) {
                                // The notifier receives this wrapper rather than adListener.
                                FeedFailureNotifier.notifyFailed(this, error);
                            }
                            
                            @Override
                            public void onFailed(int code, String msg) {
                                if (adListener != null) {
                                    // AdError.create followed by toBxError gives the listener the
                                    // same error type as every other failure path.
                                    AdError errorResult = AdError.create(code, msg);
                                    BxError bxError = errorResult.toBxError();
                                    adListener.onFailed(bxError);
                                }
                            }
                        }, isLazyLoad);
                        
                    } catch (Exception e) {
                        ExceptionLogger.log(e, new StringBuilder("NativeAdLoader load异常: "));
                        if (adListener != null) {
                            AdError errorResult = AdError.create(-1, "加载异常: " + e.getMessage());
                            // Reached when the constructor, setLoadOptions or loadAd throws; the
                            // failure is reported on the executor thread.
                            adListener.onFailed(errorResult.toBxError());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Getting the executor or submitting the task can fail, for example with
            // RejectedExecutionException. The listener is then told on the calling thread.
            ExceptionLogger.log(e, new StringBuilder("NativeAdLoader 提交任务异常: "));
            if (adListener != null) {
                AdError errorResult = AdError.create(-1, "提交任务异常: " + e.getMessage());
                adListener.onFailed(errorResult.toBxError());
            }
        }
    }
}
