/*
 * Builds the bid request for one impression (slot, format, size), adds the app, device and SDK
 * fields, posts it to the bid server as protobuf and hands the bids of the answer to the caller.
 * HTTP 204 or an answer without bids is "no fill".
 */
package com.alsatro.sdk.request;

import android.content.Context;
import android.os.Build;

import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.listener.BidLoadCallback;
import com.alsatro.sdk.runtime.SdkConfigHolder;
import com.alsatro.sdk.runtime.SdkInstanceProvider;
import com.alsatro.sdk.support.SdkLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class BidRequestFactory {
    private BidRequestFactory() {
    }

    /**
     * Singleton that builds the single Imp for one load; send then wraps that Imp in a full
     * BidRequest.
     */
    public static final class AdRequestBuilder {
        private static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

        public static AdRequestBuilder getInstance() {
            return INSTANCE;
        }

        public AdData.BidRequest.Imp buildImp(BXAdConfig config, AdData.AdFormat format, int width,
                                              int height) {
            // Each Imp gets a new random id. A null slot id becomes "", and negative sizes become
            // 0. instl is 1 only for interstitial, rewarded and splash, so BANNER at -1x50 gives
            // w=0, h=50, instl=0.
            return AdData.BidRequest.Imp.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setTagid(config.getCodeId() == null ? "" : config.getCodeId())
                .setFormat(format)
                .setW(Math.max(width, 0))
                .setH(Math.max(height, 0))
                .setInstl(format == AdData.AdFormat.INTERSTITIAL || format == AdData.AdFormat.REWARDED
                    || format == AdData.AdFormat.SPLASH ? 1 : 0)
                .build();
        }
    }

    /**
     * Posts the request on the SDK executor; the callback runs there.
     */
    public static void send(Context context, AdData.BidRequest.Imp imp, BXAdConfig config,
                            BidLoadCallback callback) {
        PlatformSdk.getExecutor().execute(() -> {
            List<AdData.BidResponse.SeatBid.Bid> bids;
            // Any exception from building, posting or parsing becomes NETWORK_ERROR carrying the
            // cause. Each send ends in exactly one callback call.
            try {
                bids = post(buildRequest(context, imp, config));
            } catch (Exception e) {
                callback.onError(AdError.create(BxErrorCode.NETWORK_ERROR, "竞价请求失败: " + e).withCause(e));
                return;
            }
            // An empty list, from HTTP 204 or from seats without bids, is reported as NO_FILL with
            // the slot id rather than as a network error.
            if (bids.isEmpty()) {
                callback.onError(AdError.create(BxErrorCode.NO_FILL, "无广告填充: " + imp.getTagid()));
            } else {
                callback.onBidsLoaded(bids);
            }
        });
    }

    /**
     * Device fields come from the display metrics and the default locale at the time of the call.
     * The channel is set only for an InternalAdConfig with a non-null channel and is otherwise
     * empty, and the currency is always USD.
     */
    static AdData.BidRequest buildRequest(Context context, AdData.BidRequest.Imp imp, BXAdConfig config) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return AdData.BidRequest.newBuilder()
            .setId(UUID.randomUUID().toString())
            .addImp(imp)
            .setApp(AdData.BidRequest.App.newBuilder().setBundle(context.getPackageName()))
            .setDevice(AdData.BidRequest.Device.newBuilder()
                .setOs("android")
                .setOsv(String.valueOf(Build.VERSION.RELEASE))
                .setUa(String.valueOf(System.getProperty("http.agent")))
                .setW(dm.widthPixels)
                .setH(dm.heightPixels)
                .setLang(Locale.getDefault().getLanguage()))
            .setSdkVersion(SdkInstanceProvider.getInstance().getSdkVersion())
            .setChannel(config instanceof InternalAdConfig && ((InternalAdConfig) config).getChannel() != null
                ? ((InternalAdConfig) config).getChannel() : "")
            .addCur("USD")
            .build();
    }

    static List<AdData.BidResponse.SeatBid.Bid> post(AdData.BidRequest request) throws Exception {
        // The address is read on every call, so a changed system property or init parameter takes
        // effect on the next request.
        String url = SdkConfigHolder.SdkHolder.getInstance().getBidUrl();
        // Logs only the first Imp; requests built by buildRequest hold exactly one.
        SdkLogger.debug("bid request -> " + url + " slot=" + request.getImp(0).getTagid()
            + " format=" + request.getImp(0).getFormat());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take up to 5 s and each read up to 10 s; a timeout surfaces as an
            // exception, which send reports as NETWORK_ERROR.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-protobuf");
            // The body is the plain protobuf encoding with no length prefix, and closing the
            // stream ends the body before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                request.writeTo(out);
            }
            int code = conn.getResponseCode();
            List<AdData.BidResponse.SeatBid.Bid> bids = new ArrayList<>();
            // 204 means no bid and returns an empty list; any other status except 200 throws, e.g.
            // a 500 becomes IOException "HTTP 500".
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return bids;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                // parseFrom reads the stream to its end, and the bids of all seats are flattened
                // into one list in the order the server sent them.
                for (AdData.BidResponse.SeatBid seat : AdData.BidResponse.parseFrom(in).getSeatbidList()) {
                    bids.addAll(seat.getBidList());
                }
            }
            return bids;
        } finally {
            // Runs on success and on every exception path, so the connection is released either
            // way.
            conn.disconnect();
        }
    }
}
