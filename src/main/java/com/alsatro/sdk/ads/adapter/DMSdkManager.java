/*
 * The adapters' way into the SDK: every adapter calls initSdk before it loads, so it runs the
 * SDK's init once and only stores the host's parameters on later calls.
 */
package com.alsatro.sdk.ads.adapter;

import android.content.Context;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.runtime.SdkConfigHolder;
import com.alsatro.sdk.support.SdkLogger;

import java.util.Map;

public final class DMSdkManager {
    private static final DMSdkManager INSTANCE = new DMSdkManager();

    private DMSdkManager() {
    }

    public static DMSdkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initSdk(Context context, Map<String, Object> params) {
        SdkConfigHolder holder = SdkConfigHolder.SdkHolder.getInstance();
        if (params != null) {
            holder.setParams(params);
        }
        if (holder.getStatus().isReady()) {
            return;
        }
        PlatformSdk.init(context);
        holder.getStatus().setReady(true);
        SdkLogger.info("SDK初始化完成, bid url: " + holder.getBidUrl());
    }
}
