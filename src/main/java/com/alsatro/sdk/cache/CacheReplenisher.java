/*
 * Refills a slot's cache after it served or loaded an ad: one cache request through the format's
 * loader, whose ad goes into the store once it is ready (rendered, for interstitial and rewarded).
 * One refill per slot runs at a time.
 */
package com.alsatro.sdk.cache;

import android.content.Context;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.loader.AdLoader;
import com.alsatro.sdk.loader.AdLoaderRegistry;
import com.alsatro.sdk.report.AdBidReporter;
import com.alsatro.sdk.request.AdRequestInfo;
import com.alsatro.sdk.request.AdType;
import com.alsatro.sdk.stats.AdStatsRecorder;
import com.alsatro.sdk.support.SdkLogger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each refill in progress holds the key type/codeId in running. replenish claims the key, and only
 * done or failed releases it, so a loader that never calls back keeps that slot from refilling.
 */
public class CacheReplenisher {
    private final AdCacheStore store;
    private final CacheConfig config;
    private final AdLoaderRegistry loaders;
    private final AdStatsRecorder statsRecorder;
    private final Set<String> running = ConcurrentHashMap.newKeySet();

    public CacheReplenisher(AdCacheStore store, CacheConfig config, AdLoaderRegistry loaders,
                            AdStatsRecorder statsRecorder) {
        this.store = store;
        this.config = config;
        this.loaders = loaders;
        this.statsRecorder = statsRecorder;
    }

    @SuppressWarnings("unchecked")
    public void replenish(AdType type, Context context, BXAdConfig adConfig, Integer materialType) {
        AdLoader loader = loaders.get(type);
        String codeId = adConfig == null ? null : adConfig.getCodeId();
        // Returns without loading when there is no loader, the loader can't preload, the config
        // has no code id, the slot already holds maxPerSlot ads (expired ones included), or a
        // refill for the slot is already running. For example, with maxPerSlot 1 and one stored
        // ad, size 1 >= 1 stops the refill. running.add comes last, so a call turned away by an
        // earlier check never claims the key.
        if (loader == null || !loader.isPreloadable() || codeId == null
            || store.size(codeId, type) >= config.maxPerSlot || !running.add(type + "/" + codeId)) {
            return;
        }
        SdkLogger.debug("cache refill " + type + "/" + codeId + " after material " + materialType);
        AdRequestInfo info = new AdRequestInfo(type, adConfig, true);
        // Each refill gets its own bid record. The record is attached to its request info and
        // counted as a request before the load starts, so the outcome recorded later matches it.
        AdBidReporter bid = statsRecorder.obtainBid(type, adConfig);
        info.bid = bid;
        statsRecorder.recordRequest(bid, info);
        // The listener is chosen by type, and each of its callbacks ends in done or failed, which
        // release the slot's key.
        loader.load(context, adConfig, listenerFor(type, codeId, bid, info), info);
    }

    /**
     * Stores the ad, counts the fill and frees the slot. The store may still drop the ad if the
     * slot filled meanwhile, and the success is recorded regardless.
     */
    private void done(AdType type, String codeId, Object ad, AdBidReporter bid, AdRequestInfo info) {
        store.put(codeId, type, ad);
        statsRecorder.recordSuccess(bid, info);
        running.remove(type + "/" + codeId);
    }

    private void failed(AdType type, String codeId, int code, String message, AdBidReporter bid,
                        AdRequestInfo info) {
        // The loader's code and message become an AdError for the stats.
        statsRecorder.recordFailure(bid, AdError.create(code, message), info);
        running.remove(type + "/" + codeId);
    }

    private Object listenerFor(AdType type, String codeId, AdBidReporter bid, AdRequestInfo info) {
        // Banner and native ads count as ready on onSuccess. Interstitial ads and every other type
        // are stored only on render success, so an ad that loaded but never rendered is not
        // cached.
        switch (type) {
            case BANNER:
                return new BXBannerAdListener() {
                    @Override
                    public void onSuccess(BXTemplateAd ad) {
                        done(type, codeId, ad, bid, info);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        failed(type, codeId, code, message, bid, info);
                    }
                };
            case NATIVE:
                return new BXNativeAdListener() {
                    @Override
                    public void onSuccess(BXNativeAd ad) {
                        done(type, codeId, ad, bid, info);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        failed(type, codeId, code, message, bid, info);
                    }
                };
            case INTERACTION:
                return new BXInteractionAdListener() {
                    // Loading alone finishes nothing, and the key stays claimed until render
                    // success or failure.
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        failed(type, codeId, code, message, bid, info);
                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {
                        done(type, codeId, ad, bid, info);
                    }

                    @Override
                    public void onRenderFailed(int code, String message) {
                        failed(type, codeId, code, message, bid, info);
                    }
                };
            // Any type other than the three above gets a rewarded listener.
            default:
                return new BXRewardAdListener() {
                    @Override
                    public void onLoadSuccess(BXTemplateAd ad) {
                    }

                    @Override
                    public void onLoadFailed(int code, String message) {
                        failed(type, codeId, code, message, bid, info);
                    }

                    @Override
                    public void onRenderSuccess(BXTemplateAd ad) {
                        done(type, codeId, ad, bid, info);
                    }

                    @Override
                    public void onRenderFail(int code, String message) {
                        failed(type, codeId, code, message, bid, info);
                    }
                };
        }
    }
}
