/*
 * Fires the notice and tracker URLs of an ad (win, loss, billing, impression, click): an HTTP GET
 * on the SDK executor, with ${AUCTION_PRICE} (and ${AUCTION_LOSS} for a loss) filled in.
 */
package com.alsatro.sdk.tracking;

import android.text.TextUtils;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.support.PriceFormatter;
import com.alsatro.sdk.support.SdkLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class ImpressionReporter {
    private ImpressionReporter() {
    }

    public static void report(double price, String url, String tag) {
        report(PriceFormatter.format(price + ""), url, tag);
    }

    public static void report(String ecpm, String url, String tag) {
        if (!TextUtils.isEmpty(url)) {
            fire(url.replace("${AUCTION_PRICE}", ecpm == null ? "" : ecpm), tag);
        }
    }

    public static void report(String url, String tag) {
        if (!TextUtils.isEmpty(url)) {
            fire(url, tag);
        }
    }

    /** Each of the URLs, with the price filled in. */
    public static void report(String ecpm, List<String> urls, String tag) {
        for (int i = 0; urls != null && i < urls.size(); i++) {
            report(ecpm, urls.get(i), tag);
        }
    }

    public static void report(List<String> urls, String tag) {
        for (int i = 0; urls != null && i < urls.size(); i++) {
            report(urls.get(i), tag);
        }
    }

    /** The win (nurl) or loss (lurl) notice of a bid, with the settled price and the loss reason. */
    public static void reportBidResult(String url, double price, boolean win, int reason) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String notice = url.replace("${AUCTION_PRICE}", PriceFormatter.format(price + ""));
        if (!win) {
            notice = notice.replace("${AUCTION_LOSS}", String.valueOf(reason));
        }
        fire(notice, win ? "竞价成功" : "竞价失败");
    }

    private static void fire(String url, String tag) {
        PlatformSdk.getExecutor().execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                int code = conn.getResponseCode();
                SdkLogger.debug(tag + "上报 " + code + " : " + url);
            } catch (Exception e) {
                SdkLogger.warn(tag + "上报失败 : " + url + " " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
