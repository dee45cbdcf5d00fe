/*
 * Runs every ad load for banner, interaction, native and reward-video ads through one path. First
 * it gets a stats bid and records the request, then validates the arguments and tries the cache,
 * which may answer the caller at once. Otherwise it dispatches to the loader registered for the
 * type, passing a wrapped listener. The wrappers record success or failure on the bid and pass
 * failures through the error reporter before the caller hears them. After a fresh success they ask
 * the replenisher to refill the cache. The store, stats recorder, replenisher and loader registry
 * are built once per instance and shared by every request.
 */
package com.alsatro.sdk.load;

import android.content.Context;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.cache.AdCacheStore;
import com.alsatro.sdk.cache.CacheConfig;
import com.alsatro.sdk.cache.CacheReplenisher;
import com.alsatro.sdk.cache.CachedAd;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.error.AdLoadRequest;
import com.alsatro.sdk.error.DefaultErrorReporter;
import com.alsatro.sdk.error.ErrorReporter;
import com.alsatro.sdk.loader.AdLoader;
import com.alsatro.sdk.loader.AdLoaderRegistry;
import com.alsatro.sdk.loader.BannerAdLoader;
import com.alsatro.sdk.loader.InteractionAdLoader;
import com.alsatro.sdk.loader.NativeAdLoader;
import com.alsatro.sdk.loader.RewardVideoAdLoader;
import com.alsatro.sdk.stats.AdStatsRecorder;
import com.alsatro.sdk.stats.DefaultAdStatsRecorder;
import com.alsatro.sdk.runtime.SdkConfigHolder;
import com.alsatro.sdk.runtime.SdkInstanceProvider;
import com.alsatro.sdk.util.ExceptionLogger;

/**
 * Each instance owns its own cache store and loader set, so two managers never share cached ads.
 */
public class AdLoadManager {
    private static final String TAG = "AdLoadManager";

    /**
     * Read by executeCacheLogic on every request and also handed to the replenisher, so refills
     * land where lookups read.
     */
    private final AdCacheStore cacheStore;
    private final AdStatsRecorder statsRecorder;
    private final ErrorReporter errorReporter;
    /**
     * Receives the same store, cache config, registry and stats recorder as this class, so refills
     * use the same loaders and stats.
     */
    private final CacheReplenisher cacheReplenisher;
    /**
     * Keyed by AdType and filled only in registerLoaders; a type with no entry makes loadAd report
     * a "loader not created" failure.
     */
    private final AdLoaderRegistry loaders = new AdLoaderRegistry();

    /**
     * The order matters: the stats recorder must exist before the replenisher, which takes it as
     * an argument. The registry object is handed over before it is filled, so the replenisher sees
     * the loaders registered at the end.
     */
    public AdLoadManager() {
        CacheConfig cacheConfig = new CacheConfig();
        cacheStore = new AdCacheStore(cacheConfig);
        // Needs the SDK instance provider to be available at construction time; its tracker backs
        // all bid, request, success and failure records.
        statsRecorder = new DefaultAdStatsRecorder(SdkInstanceProvider.getInstance().getTracker());

        cacheReplenisher = new CacheReplenisher(cacheStore, cacheConfig, loaders, statsRecorder);
        errorReporter = new DefaultErrorReporter();

        registerLoaders();
    }

    /**
     * Registers one loader per supported type, and each request looks its loader up by type.
     */
    private void registerLoaders() {
        loaders.register(AdType.BANNER, new BannerAdLoader());
        loaders.register(AdType.REWARD_VIDEO, new RewardVideoAdLoader());
        loaders.register(AdType.NATIVE, new NativeAdLoader());
        loaders.register(AdType.INTERACTION, new InteractionAdLoader());
    }

    // region SDK 就绪检测

    /**
     * 检查SDK是否已初始化
     */
    public static boolean isAdSdkReady() {
        // Public entry to the package-private check, which the wrappers also use to gate cache
        // replenishment.
        return checkSdkReady();
    }

    /**
     * 检查SDK是否已初始化
     */
    static boolean checkSdkReady() {
        try {
            // Checks the holder, its status and isReady in turn, so a missing holder or status
            // gives false rather than a NullPointerException. The instance is fetched anew for
            // each step.
            return SdkConfigHolder.SdkHolder.getInstance() != null
                && SdkConfigHolder.SdkHolder.getInstance().getStatus() != null
                && SdkConfigHolder.SdkHolder.getInstance().getStatus().isReady();
        } catch (Exception e) {
            // 检查过程异常时视为已就绪
            return true;
        }
    }

    // endregion

    // region 广告加载入口

    public void loadBanner(Context context, BXAdConfig config, BXBannerAdListener listener) {
        // Routes to loadAd with the banner type; the same pattern follows for the other three
        // types.
        loadAd(AdType.BANNER, context, config, listener);
    }

    public void loadInteraction(Context context, BXAdConfig config,
                                BXInteractionAdListener listener) {
        loadAd(AdType.INTERACTION, context, config, listener);
    }

    public void loadNative(Context context, BXAdConfig config, BXNativeAdListener listener) {
        loadAd(AdType.NATIVE, context, config, listener);
    }

    public void loadRewardVideo(Context context, BXAdConfig config, BXRewardAdListener listener) {
        loadAd(AdType.REWARD_VIDEO, context, config, listener);
    }

    /**
     * 统一加载入口
     * 流程: 统计记录 → 缓存检查 → 按类型分发加载器
     */
    private <TAd, TConfig, TListener> void loadAd(
        AdType adType, Context context, TConfig config, TListener listener) {
        // Any exception escaping the steps below is turned into a failure callback with code -1,
        // so callers are never left without a response.
        try {
            // The bid is obtained and the request recorded before the arguments are validated, so
            // invalid requests are still counted whenever a bid is issued. A null config passes
            // the cast and is rejected just below.
            AdBidReporter bid = statsRecorder.obtainBid(adType, (BXAdConfig) config);
            AdRequestInfo requestInfo = new AdRequestInfo(adType, (BXAdConfig) config);
            // Stats are written only when the recorder issued a bid; every later record call is
            // guarded the same way.
            if (bid != null) {
                requestInfo.bid = bid;
                statsRecorder.recordRequest(bid, requestInfo);
            }

            // Invalid arguments notify the caller directly through notifyFailed and bypass the
            // error reporter that wrapped listeners use.
            if (context == null || config == null) {
                SdkLogger.error(TAG + " loadAd: context或config为空");
                AdError error = AdError.create(-1, "参数错误：context或config为空");
                if (bid != null) {
                    statsRecorder.recordFailure(bid, error, requestInfo);
                }
                notifyFailed(listener, error.toBxError());
                return;
            }

            // 缓存检查
            if (executeCacheLogic(adType, context, config, listener, bid, requestInfo)) {
                // True means a cached ad was already delivered to the caller, so no network load
                // must start.
                return;
            }

            // 分发广告请求
            AdLoader loader = loaders.get(adType);
            // For a cache miss the caller's listener is wrapped before dispatch, so stats, error
            // reporting and replenishment happen when the loader calls back.
            if (loader != null) {
                TListener wrappedListener = wrapListener(adType, listener, requestInfo, bid,
                    context);
                // Marks the request as a fresh load, as opposed to one served from cache.
                requestInfo.fromCache = false;
                loader.load(context, config, wrappedListener, requestInfo);
            } else {
                // No failure is recorded on the bid here; only the caller is notified.
                notifyFailed(listener, AdError.create(-1, "loader 未被创建").toBxError());
            }

        } catch (Exception e) {
            // The message of the caught exception is both logged and placed in the error text sent
            // to the caller.
            SdkLogger.error(TAG + " loadAd异常: " + e.getMessage());
            notifyFailed(listener, AdError.create(-1, "加载异常: " + e.getMessage()).toBxError());
        }
    }

    // endregion

    // region 回调通知与包装

    private <T> void notifyFailed(T listener, BxError error) {
        // Dispatches on the runtime listener type, first match wins. Banner and native use
        // onFailed, while reward and interaction use onLoadFailed. Listeners of any other type are
        // silently ignored, and an exception thrown by the caller's callback is logged, not
        // rethrown.
        if (listener == null || error == null) {
            return;
        }

        try {
            if (listener instanceof BXBannerAdListener) {
                ((BXBannerAdListener) listener).onFailed(error);
            } else if (listener instanceof BXRewardAdListener) {
                ((BXRewardAdListener) listener).onLoadFailed(error);
            } else if (listener instanceof BXNativeAdListener) {
                ((BXNativeAdListener) listener).onFailed(error);
            } else if (listener instanceof BXInteractionAdListener) {
                ((BXInteractionAdListener) listener).onLoadFailed(error);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " notifyFailed异常: "));
        }
    }

    /**
     * Same dispatch as notifyFailed. The ad is cast to BXNativeAd for native listeners and to
     * BXTemplateAd otherwise, so an ad of the wrong class raises a ClassCastException that the
     * catch below only logs.
     */
    private <T> void notifySuccess(T listener, Object ad) {
        if (listener == null || ad == null) {
            return;
        }

        try {
            if (listener instanceof BXBannerAdListener) {
                ((BXBannerAdListener) listener).onSuccess((BXTemplateAd) ad);
            } else if (listener instanceof BXRewardAdListener) {
                ((BXRewardAdListener) listener).onLoadSuccess((BXTemplateAd) ad);
            } else if (listener instanceof BXNativeAdListener) {
                ((BXNativeAdListener) listener).onSuccess((BXNativeAd) ad);
            } else if (listener instanceof BXInteractionAdListener) {
                ((BXInteractionAdListener) listener).onLoadSuccess((BXTemplateAd) ad);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " notifySuccess异常: "));
        }
    }


    /**
     * Returns a decorator only when the ad type and the listener's interface agree. Otherwise, or
     * if building the decorator throws, the original listener is returned unchanged. Each wrapper
     * captures bid, requestInfo and context, which is why they must be effectively final.
     */
    @SuppressWarnings("unchecked")
    private <T> T wrapListener(AdType type, T listener, AdRequestInfo requestInfo,
                               AdBidReporter bid, Context context) {
        if (listener == null) {
            return null;
        }
        try {
            if (type
                == AdType.BANNER && listener instanceof BXBannerAdListener) {
                BXBannerAdListener delegate = (BXBannerAdListener) listener;
                BXBannerAdListener wrapper =
                    new BXBannerAdListener() {
                        @Override
                        public void onSuccess(BXTemplateAd ad) {
                            // Success is recorded before the caller is told. Here the delegate
                            // call is not wrapped in try, so an exception from it skips the
                            // replenishment below and propagates to the loader.
                            if (bid != null && statsRecorder != null) {
                                statsRecorder.recordSuccess(bid, requestInfo);
                            }
                            delegate.onSuccess(ad);
                            // Replenishes only after a fresh load, not one flagged as a cache
                            // request, and only while the SDK reports ready. The ad's material
                            // type is passed along.
                            if (ad != null && !requestInfo.isCacheRequest() && checkSdkReady()) {
                                try {
                                    if (cacheReplenisher != null) {
                                        cacheReplenisher.replenish(
                                            type, context, requestInfo.getConfig(), ad.getMaterialType());
                                    }
                                } catch (Exception e) {
                                    // 静默
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            // On failure the bid failure is recorded first, then a "load" scene
                            // request is reported. The caller hears of the failure only inside the
                            // reporter's callback, which supplies the error object.
                            AdError error = AdError.create(code, message);
                            if (bid != null) {
                                statsRecorder.recordFailure(bid, error, requestInfo);
                            }
                            if (errorReporter != null) {
                                AdLoadRequest errRequest = createRequest(requestInfo, "load");
                                errorReporter.handleError(error, errRequest,
                                    new ErrorReporter.ErrorCallback<Object>() {
                                        @Override
                                        public void onError(Object err) {
                                            try {
                                                // The reporter hands back a plain Object that is
                                                // cast to BxError; any exception from the cast or
                                                // the caller is swallowed.
                                                delegate.onFailed((BxError) err);
                                            } catch (Exception e) {
                                                // 静默
                                            }
                                        }
                                    });
                            }
                        }
                    };
                // The unchecked cast holds because this branch is reached only when the listener
                // is a BXBannerAdListener.
                return (T) wrapper;
            } else if (type == AdType.REWARD_VIDEO
                && listener instanceof BXRewardAdListener) {
                BXRewardAdListener delegate = (BXRewardAdListener) listener;
                BXRewardAdListener wrapper =
                    new BXRewardAdListener() {
                        @Override
                        public void onLoadSuccess(BXTemplateAd ad) {
                            // Unlike banner, reward replenishment is triggered from
                            // onRenderSuccess, not here.
                            if (bid != null) {
                                statsRecorder.recordSuccess(bid, requestInfo);
                            }
                            try {
                                delegate.onLoadSuccess(ad);
                            } catch (Exception e) {
                                // 静默
                            }
                        }

                        @Override
                        public void onLoadFailed(int code, String message) {
                            AdError error = AdError.create(code, message);
                            // Each step sits in its own try, so a failing stats call cannot stop
                            // the error report or the caller's callback.
                            try {
                                if (bid != null) {
                                    statsRecorder.recordFailure(bid, error, requestInfo);
                                }
                            } catch (Exception e) {
                                // 静默
                            }
                            try {
                                AdLoadRequest errRequest = createRequest(requestInfo, "load");
                                errorReporter.handleError(error, errRequest,
                                    new ErrorReporter.ErrorCallback<Object>() {
                                        @Override
                                        public void onError(Object err) {
                                            try {
                                                delegate.onLoadFailed((BxError) err);
                                            } catch (Exception e) {
                                                // 静默
                                            }
                                        }
                                    });
                            } catch (Exception e) {
                                // 静默
                            }
                        }

                        @Override
                        public void onRenderFail(int code, String message) {
                            // Render failures are reported under the "render" scene and record no
                            // failure on the bid.
                            try {
                                AdError error = AdError.create(code, message);
                                AdLoadRequest errRequest = createRequest(requestInfo, "render");
                                errorReporter.handleError(error, errRequest,
                                    new ErrorReporter.ErrorCallback<Object>() {
                                        @Override
                                        public void onError(Object err) {
                                            try {
                                                delegate.onRenderFail((BxError) err);
                                            } catch (Exception e) {
                                                // 静默
                                            }
                                        }
                                    });
                            } catch (Exception e) {
                                // 静默
                            }
                        }

                        @Override
                        public void onRenderSuccess(BXTemplateAd ad) {
                            try {
                                delegate.onRenderSuccess(ad);
                            } catch (Exception e) {
                                // 静默
                            }
                            // This is where reward-video ads trigger replenishment, with the same
                            // fresh-load and SDK-ready gates used for banner.
                            if (ad != null && !requestInfo.isCacheRequest() && checkSdkReady()) {
                                try {
                                    cacheReplenisher.replenish(type, context, requestInfo.getConfig(),
                                        ad.getMaterialType());
                                } catch (Exception e) {
                                    // 静默
                                }
                            }
                        }
                    };
                return (T) wrapper;
            } else if (type == AdType.NATIVE && listener instanceof BXNativeAdListener) {
                BXNativeAdListener delegate = (BXNativeAdListener) listener;
                BXNativeAdListener wrapper =
                    new BXNativeAdListener() {
                        @Override
                        public void onSuccess(BXNativeAd ad) {
                            // Native success wraps stats, the caller and replenishment in separate
                            // try blocks, so a failure in one never skips the others.
                            try {
                                if (bid != null) {
                                    statsRecorder.recordSuccess(bid, requestInfo);
                                }
                            } catch (Exception e) {
                                // 静默
                            }
                            try {
                                delegate.onSuccess(ad);
                            } catch (Exception e) {
                                // 静默
                            }
                            try {
                                // Native replenishment passes a null material type, since only the
                                // template ads expose one here.
                                if (ad != null && !requestInfo.isCacheRequest() && checkSdkReady()) {
                                    cacheReplenisher.replenish(type, context,
                                        requestInfo.getConfig(), null);
                                }
                            } catch (Exception e) {
                                // 静默
                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            // Same record-then-report order as the other failure wrappers; the
                            // caller is told through the reporter's callback.
                            AdError error = AdError.create(code, message);
                            try {
                                if (bid != null) {
                                    statsRecorder.recordFailure(bid, error, requestInfo);
                                }
                            } catch (Exception e) {
                                // 静默
                            }
                            try {
                                AdLoadRequest errRequest = createRequest(requestInfo, "load");
                                errorReporter.handleError(error, errRequest,
                                    new ErrorReporter.ErrorCallback<Object>() {
                                        @Override
                                        public void onError(Object err) {
                                            try {
                                                delegate.onFailed((BxError) err);
                                            } catch (Exception e) {
                                                // 静默
                                            }
                                        }
                                    });
                            } catch (Exception e) {
                                // 静默
                            }
                        }
                    };
                return (T) wrapper;
            } else if (type == AdType.INTERACTION
                && listener instanceof BXInteractionAdListener) {
                BXInteractionAdListener delegate = (BXInteractionAdListener) listener;
                BXInteractionAdListener wrapper =
                    new BXInteractionAdListener() {
                        @Override
                        public void onLoadSuccess(BXTemplateAd ad) {
                            try {
                                if (bid != null) {
                                    statsRecorder.recordSuccess(bid, requestInfo);
                                }
                            } catch (Exception e) {
                                // 静默
                            }
                            try {
                                delegate.onLoadSuccess(ad);
                            } catch (Exception e) {
                                // 静默
                            }
                        }

                        @Override
                        public void onLoadFailed(int code, String message) {
                            AdError error = AdError.create(code, message);
                            try {
                                if (bid != null) {
                                    statsRecorder.recordFailure(bid, error, requestInfo);
                                }
                            } catch (Exception e) {
                                // 静默
                            }
                            try {
                                AdLoadRequest errRequest = createRequest(requestInfo, "load");
                                errorReporter.handleError(error, errRequest,
                                    new ErrorReporter.ErrorCallback<Object>() {
                                        @Override
                                        public void onError(Object err) {
                                            try {
                                                delegate.onLoadFailed((BxError) err);
                                            } catch (Exception e) {
                                                // 静默
                                            }
                                        }
                                    });
                            } catch (Exception e) {
                                // 静默
                            }
                        }

                        @Override
                        public void onRenderFailed(int code, String message) {
                            // Render failures go to the reporter under the "render" scene without
                            // a bid failure record; this interface names the callback
                            // onRenderFailed, not onRenderFail.
                            AdError error = AdError.create(code, message);
                            try {
                                AdLoadRequest errRequest = createRequest(requestInfo, "render");
                                errorReporter.handleError(error, errRequest,
                                    new ErrorReporter.ErrorCallback<Object>() {
                                        @Override
                                        public void onError(Object err) {
                                            try {
                                                delegate.onRenderFailed((BxError) err);
                                            } catch (Exception e) {
                                                // 静默
                                            }
                                        }
                                    });
                            } catch (Exception e) {
                                // 静默
                            }
                        }

                        @Override
                        public void onRenderSuccess(BXTemplateAd ad) {
                            try {
                                delegate.onRenderSuccess(ad);
                            } catch (Exception e) {
                                // 静默
                            }
                            try {
                                // Gated like reward replenishment: only a fresh, non-cache load
                                // while the SDK is ready triggers a refill.
                                if (ad != null && !requestInfo.isCacheRequest() && checkSdkReady()) {
                                    cacheReplenisher.replenish(type, context,
                                        requestInfo.getConfig(), ad.getMaterialType());
                                }
                            } catch (Exception e) {
                                // 静默
                            }
                        }
                    };
                return (T) wrapper;
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " wrapListener异常: "));
        }
        // The fallback for mismatched type and listener pairs, and for any exception while
        // wrapping.
        return listener;
    }

    // endregion

    // region 缓存逻辑

    /**
     * 缓存检查逻辑
     * 1. SDK就绪检查
     * 2. 参数验证
     * 3. codeId验证
     * 4. 缓存检查
     * 5. 有缓存 → 回调 + 异步补充缓存
     * 6. 无缓存 → 继续广告请求
     *
     * @return true: 缓存命中并处理完毕，无需继续广告请求; false: 继续广告请求流程
     */
    private <TAd, TConfig, TListener> boolean executeCacheLogic(
        AdType type, Context context, TConfig config, TListener listener,
        AdBidReporter bid, AdRequestInfo requestInfo) {
        // Any unexpected exception gives false, which sends loadAd on to a normal network load
        // instead of failing the request.
        try {
            // 1. SDK就绪检查
            if (!SdkConfigHolder.SdkHolder.getInstance().getStatus().isReady()) {
                return false;
            }

            // 2. 参数验证
            if (context == null || !(config instanceof BXAdConfig)) {
                SdkLogger.error(TAG + " executeCacheLogic: 参数无效，跳过缓存检查");
                return false;
            }

            BXAdConfig bxConfig = (BXAdConfig) config;
            String codeId = bxConfig.getCodeId();
            if (codeId == null || codeId.isEmpty()) {
                SdkLogger.debug(TAG + " executeCacheLogic: codeId为空，跳过缓存检查");
                return false;
            }

            // 3. 缓存检查
            boolean isPreload = (type == AdType.INTERACTION || type == AdType.REWARD_VIDEO);
            CachedAd cachedAd;
            try {
                cachedAd = cacheStore.getCachedAd(codeId, type, isPreload, context, bid,
                    requestInfo, statsRecorder);
            } catch (Exception e) {
                SdkLogger.error(TAG + " executeCacheLogic: 缓存检查异常: " + e.getMessage());
                return false;
            }

            // A miss returns false, and loadAd then dispatches a wrapped network load.
            if (cachedAd == null) {
                return false;
            }

            try {
                // 4. 取出缓存的广告对象
                Object ad = cachedAd.getAd();
                if (ad == null) {
                    SdkLogger.error(TAG + " executeCacheLogic: 缓存的广告对象为空");
                    return false;
                }

                // 5. 回调缓存广告
                if (type == AdType.INTERACTION
                    && listener instanceof BXInteractionAdListener) {
                    BXInteractionAdListener interactionListener = (BXInteractionAdListener) listener;
                    interactionListener.onLoadSuccess((BXTemplateAd) ad);
                    PlatformSdk.MainHandlerHolder.get().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interactionListener.onRenderSuccess((BXTemplateAd) ad);
                        }
                    }, 100);
                } else if (type == AdType.REWARD_VIDEO
                    && listener instanceof BXRewardAdListener) {
                    BXRewardAdListener rewardListener = (BXRewardAdListener) listener;
                    rewardListener.onLoadSuccess((BXTemplateAd) ad);
                    PlatformSdk.MainHandlerHolder.get().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardListener.onRenderSuccess((BXTemplateAd) ad);
                        }
                    }, 100);
                } else {
                    // For banner and native, a null listener returns false and lets the request
                    // continue as a network load.
                    if (listener == null) {
                        return false;
                    }
                    // Banner and native cache hits are delivered through notifySuccess, which
                    // casts the ad for the listener type.
                    notifySuccess(listener, ad);
                }

                // 6. 异步触发补充缓存
                try {
                    // After a hit the slot is refilled with a null material type, whatever ad was
                    // served.
                    if (cacheReplenisher != null) {
                        cacheReplenisher.replenish(type, context, bxConfig, null);
                    }
                } catch (Exception e) {
                    SdkLogger.error(TAG + " executeCacheLogic: 异步补充缓存异常: " + e.getMessage());
                }
                // True is returned even if replenishment threw, because the caller has already
                // been served.
                return true;
            } catch (Exception e) {
                // If a caller callback throws, the cached ad has still been handed over, so true
                // is returned and loadAd does not go on to a second, network load.
                SdkLogger.error(TAG + " executeCacheLogic: 缓存回调处理异常: " + e.getMessage());
                return true;
            }
        } catch (Exception e) {
            ExceptionLogger.log(e,
                new StringBuilder(TAG + " executeCacheLogic: 未预期异常: "));
            return false;
        }
    }

    // endregion

    // region createRequest

    private AdLoadRequest createRequest(AdRequestInfo requestInfo, String sceneType) {
        // The scene type passed in is either "load" or "render", which tells the error reporter
        // which stage failed.
        return new AdLoadRequest(requestInfo, sceneType);
    }

    // endregion
}
