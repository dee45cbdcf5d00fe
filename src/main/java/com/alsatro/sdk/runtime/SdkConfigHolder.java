/*
 * The SDK's init state and settings: whether init has run, the parameters the host passed, and the
 * bid server address. The address is the system property "alsatro.bid.url" when set, else the
 * "bid_url" init parameter, else http://127.0.0.1:<alsatro.bid.port, default 18080>/bid.
 */
package com.alsatro.sdk.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class SdkConfigHolder {
    public static final String BID_URL_PROPERTY = "alsatro.bid.url";
    public static final String BID_PORT_PROPERTY = "alsatro.bid.port";

    private final Status status = new Status();
    private volatile Map<String, Object> params = Collections.emptyMap();

    private SdkConfigHolder() {
    }

    public static final class SdkHolder {
        private static final SdkConfigHolder INSTANCE = new SdkConfigHolder();

        private SdkHolder() {
        }

        public static SdkConfigHolder getInstance() {
            return INSTANCE;
        }
    }

    public Status getStatus() {
        return status;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params == null ? Collections.emptyMap() : new HashMap<>(params);
    }

    public String getBidUrl() {
        String url = System.getProperty(BID_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            Object fromInit = params.get("bid_url");
            url = fromInit != null ? String.valueOf(fromInit)
                : "http://127.0.0.1:" + System.getProperty(BID_PORT_PROPERTY, "18080") + "/bid";
        }
        return url;
    }

    public static final class Status {
        private volatile boolean ready;

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }
}
