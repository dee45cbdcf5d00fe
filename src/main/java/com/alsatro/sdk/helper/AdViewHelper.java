/*
 * Routes an ad click URL to its destination: Play Store links go to the store app or a browser,
 * http(s) links go to WebViewActivity or the system browser depending on the open type, and any
 * other scheme goes to whatever app resolves it. openUrl first checks the click flag that
 * ResponseStore holds for the responseId, so a landing page for a registered ad opens only after
 * that ad was clicked. Every destination is launched through start, which adds
 * FLAG_ACTIVITY_NEW_TASK for non-Activity contexts and then calls the callback's onStop. Each
 * public entry point catches its own exceptions and passes them to ErrorReporter.
 */
package com.alsatro.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.alsatro.sdk.ads.ui.WebViewActivity;
import com.alsatro.sdk.callback.AdClickCallback;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.debug.RedirectLogger;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.metrics.AdChainMetrics;
import com.alsatro.sdk.support.ClickListener;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;

import java.util.Map;

/**
 * 广告点击跳转：应用内落地页（WebViewActivity）、系统浏览器、Google Play 或其他应用，
 * 离开广告时通知 AdClickCallback.onStop
 */
public final class AdViewHelper {
    private static final String TAG = "AdViewHelper->";
    /** 打开方式：应用内落地页 */
    public static final int OPEN_IN_APP = 1;
    /** 打开方式：系统浏览器 */
    public static final int OPEN_BROWSER = 2;
    /** 广告标识点击后打开的地址（设置项） */
    public static final String LOGO_URL_PROPERTY = "bluex.logo.url";

    private AdViewHelper() {
    }

    /**
     * 打开点击地址。带 responseId 时，只有该广告已被用户点击才跳转，拦截素材的自动跳转。
     */
    public static void openUrl(Context context, String url, AdClickCallback callback, AdChainMetrics metrics, int openType, String responseId) {
        try {
            if (context == null || TextUtils.isEmpty(url)) {
                SdkLogger.warn(TAG + "跳转地址为空");
                return;
            }
            // When no map is registered for the responseId, the jump is not gated. When a map
            // exists, its entry under that same responseId must be Boolean.TRUE; a missing or
            // false entry blocks the jump.
            Map<String, Boolean> clickMap = ResponseStore.get(responseId);
            if (clickMap != null && !Boolean.TRUE.equals(clickMap.get(responseId))) {
                RedirectLogger.log(TAG + "未点击,拦截自动跳转 : ", url);
                return;
            }
            RedirectLogger.log(TAG + "点击跳转 : ", url);
            Uri uri = Uri.parse(url);
            // The scheme is lower-cased so MARKET or HTTPS still match; a URL without a scheme
            // gets an empty string and ends up in openLink.
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            // The Play Store check comes before the http check, so an https link to
            // play.google.com goes to the store rather than the web view.
            if ("play.google.com".equals(uri.getHost()) || "market".equals(scheme)) {
                openGooglePlay(context, url, callback, metrics);
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                // Any openType other than OPEN_BROWSER, including 0, opens WebViewActivity, which
                // receives the URL in the web_url extra.
                if (openType == OPEN_BROWSER) {
                    start(context, new Intent(Intent.ACTION_VIEW, uri), callback);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("web_url", url);
                    start(context, intent, callback);
                }
            } else {
                openLink(context, url, callback, metrics);
            }
        } catch (Throwable t) {
            ErrorReporter.report(TAG + "点击跳转异常: ", t);
        }
    }

    /**
     * 打开 Google Play：有商店应用时交给商店，否则用浏览器打开
     */
    public static void openGooglePlay(Context context, String url, AdClickCallback callback, AdChainMetrics metrics) {
        try {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            Intent market = new Intent(Intent.ACTION_VIEW, TextUtils.isEmpty(id) ? uri : Uri.parse("market://details?id=" + id));
            market.setPackage("com.android.vending");
            // Pinning the intent to the Play Store package and resolving it tells whether the
            // store app is present; if not, the original URI is opened with no package, so a
            // browser or other handler can take it.
            if (market.resolveActivity(context.getPackageManager()) == null) {
                market = new Intent(Intent.ACTION_VIEW, uri);
            }
            start(context, market, callback);
        } catch (Throwable t) {
            ErrorReporter.report(TAG + "打开Google Play异常: ", t);
        }
    }

    /**
     * 其他协议（深链等）交给能处理的应用
     */
    public static void openLink(Context context, String url, AdClickCallback callback, AdChainMetrics metrics) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Unlike the other paths, this one looks for a handler first and returns without
            // calling onStop when none exists.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                SdkLogger.warn(TAG + "没有可打开该地址的应用: " + url);
                return;
            }
            start(context, intent, callback);
        } catch (Throwable t) {
            ErrorReporter.report(TAG + "打开链接异常: ", t);
        }
    }

    /**
     * 出价的打开方式（interaction_type）；出价未带打开方式时，落地页在应用内打开
     */
    public static int getInteractionType(AdData.BidResponse.SeatBid.Bid bid) {
        // Only the exact value OPEN_BROWSER selects the browser; a null bid or any other value,
        // including an unset 0, yields OPEN_IN_APP.
        return bid != null && bid.getInteractionType() == OPEN_BROWSER ? OPEN_BROWSER : OPEN_IN_APP;
    }

    /**
     * 显示广告标识；设置了标识地址时，点击在应用内打开它
     */
    public static void bindLogoClick(Context context, TextView logoView, String tag, AdClickCallback callback) {
        if (logoView == null) return;
        // The logo is shown even when no URL is configured; the click listener is attached only
        // when the bluex.logo.url system property is non-empty.
        ViewVisibility.show(logoView);
        String logoUrl = System.getProperty(LOGO_URL_PROPERTY);
        if (TextUtils.isEmpty(logoUrl)) return;
        logoView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(android.view.View v) {
                SdkLogger.info(tag + "点击广告标识");
                openUrl(context, logoUrl, callback, null, OPEN_IN_APP, "");
            }
        });
    }

    private static void start(Context context, Intent intent, AdClickCallback callback) {
        // Starting an activity from an application or service context requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // onStop fires right after startActivity returns; if startActivity throws, onStop is
        // skipped and the caller's catch reports the error.
        if (callback != null) {
            callback.onStop();
        }
    }
}
