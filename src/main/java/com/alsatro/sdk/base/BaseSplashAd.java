/*
 * What the splash ad's view is built on: its measurement chain and tracker, the bid request, the
 * validity window and the handler of load failures. The view posts to the main thread even before
 * it is attached to a window.
 */
package com.alsatro.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.listener.BidLoadCallback;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.request.BidRequestFactory;
import com.alsatro.sdk.support.ViewVisibility;

public abstract class BaseSplashAd extends FrameLayout {
    public AdChainMetrics metrics;
    public AdTracker tracker;
    public AdChainMetrics chain;
    public long expireTime = 30 * 60 * 1000;
    public FailureHandler failureHandler = (scene, error, fromCache) -> {
        if (metrics != null) {
            metrics.reportLoadError(scene, error);
        }
    };

    public interface FailureHandler {
        void handle(String scene, AdError error, boolean fromCache);
    }

    public BaseSplashAd(Context context) {
        super(context);
    }

    public abstract String getLogTag();

    public abstract void destroyAd();

    public void initAd(String adType, BXAdConfig config) {
        String name = adType + ":" + (config == null ? "" : config.getCodeId());
        metrics = new AdChainMetrics(name);
        tracker = new AdTracker(name);
    }

    public void bindChain(AdChainMetrics chain) {
        this.chain = chain;
    }

    /**
     * Sent from the view's handler, after what the view posted before (its inflation), so the
     * answer never finds the view unbuilt.
     */
    public void requestAd(Context context, AdData.BidRequest.Imp imp, BXAdConfig config,
                          BidLoadCallback callback) {
        getHandler().post(() -> BidRequestFactory.send(context, imp, config, callback));
    }

    public boolean isStillValid(long requestTime, String tag) {
        return ViewVisibility.isWithinValidTime(requestTime, expireTime, tag);
    }

    @Override
    public Handler getHandler() {
        Handler attached = super.getHandler();
        return attached != null ? attached : PlatformSdk.MainHandlerHolder.get();
    }
}
