/*
 * Creates OM sessions. An H5 session needs a bid that lists OMID_1 among its API values, while a
 * native or video session is enabled by a VAST verification node. HTML sessions wrap a WebView.
 * Native sessions use the verification's vendor key, script URL and parameters, and become VIDEO
 * sessions when the view is a TextureView. injectScript inserts the service script, cached from
 * the app's assets, into H5 markup. Both factory methods activate Omid first and return null on
 * failure, so callers must handle a null session.
 */
package com.alsatro.sdk.om;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.verification.OmVerificationInfo;
import com.iab.omid.library.bluexadai.Omid;
import com.iab.omid.library.bluexadai.ScriptInjector;
import com.iab.omid.library.bluexadai.adsession.AdSession;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 创建与结束 OM 会话：出价声明支持 OMID_1 时启用
 */
public final class OmSessionFactory {
    /** OM 服务脚本（应用 assets 中），存在时注入 H5 素材 */
    public static final String SERVICE_SCRIPT_ASSET = "omsdk-v1.js";
    /**
     * Holds the cached script text; it stays null while the asset is missing, so each call tries
     * to read it again.
     */
    private static String serviceScript;

    private OmSessionFactory() {
    }

    public static boolean isOmEnabled(AdData.BidResponse.SeatBid.Bid bid) {
        return bid != null && bid.getApiValueList().contains(AdData.APIFramework.OMID_1.getNumber());
    }

    /** 把 OM 服务脚本注入 HTML；应用没有该脚本时原样返回 */
    public static String injectScript(Context context, String html) {
        String script = serviceScript(context);
        return script == null ? html : ScriptInjector.injectScriptContentIntoHtml(script, html);
    }

    /**
     * Synchronized so that concurrent first calls read the asset only once and all see the cached
     * string.
     */
    private static synchronized String serviceScript(Context context) {
        if (serviceScript == null) {
            // The stream is closed automatically. Any failure, including a missing asset, is
            // logged at debug level and leaves the cache null.
            try (InputStream in = context.getAssets().open(SERVICE_SCRIPT_ASSET)) {
                serviceScript = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Throwable e) {
                SdkLogger.debug("OmSessionFactory->没有OM服务脚本: " + e);
            }
        }
        return serviceScript;
    }

    /** H5 素材的会话 */
    public static OmSession createSession(Context context, WebView webView, AdData.BidResponse.SeatBid.Bid bid, String tag) {
        // Returns null without touching Omid unless the bid declares OMID_1 and a WebView is
        // given.
        if (!isOmEnabled(bid) || webView == null) return null;
        try {
            Omid.activate(context);
            return new OmSession(AdSession.createHtmlAdSession(webView), OmSession.SessionType.HTML_DISPLAY);
        } catch (Throwable e) {
            ErrorReporter.report(tag + "创建OM会话异常: ", e);
            return null;
        }
    }

    /** 原生或视频素材的会话（视图为 TextureView 时为视频会话） */
    public static OmSession createSession(Context context, View adView, OmVerificationInfo info, String tag) {
        // This overload does not look at a bid; a verification info and a view are enough to
        // create a session.
        if (info == null || adView == null) return null;
        try {
            Omid.activate(context);
            boolean video = adView instanceof TextureView;
            AdSession session = AdSession.createNativeAdSession(info.getVendorKey(), info.getUrl(), info.getParameters(), video);
            // The ad view is registered right after the session is created, before any caller
            // starts it.
            session.registerAdView(adView);
            return new OmSession(session, video ? OmSession.SessionType.VIDEO : OmSession.SessionType.NATIVE_DISPLAY);
        } catch (Throwable e) {
            ErrorReporter.report(tag + "创建OM会话异常: ", e);
            return null;
        }
    }

    /** VAST 中第一个带脚本的验证节点 */
    public static OmVerificationInfo getVerificationInfo(VAST.Ad.InLine inLine) {
        if (inLine == null) return null;
        // Nodes with a null or empty javaScriptResource are skipped, and the first node that has a
        // script wins.
        for (VAST.Ad.InLine.Verification v : inLine.getVerificationList()) {
            if (v.javaScriptResource != null && !v.javaScriptResource.isEmpty()) {
                OmVerificationInfo info = new OmVerificationInfo();
                info.setUrl(v.javaScriptResource);
                info.setVendorKey(v.vendor);
                info.setParameters(v.verificationParameters);
                return info;
            }
        }
        return null;
    }

    public static void finishSession(OmSession session) {
        // OmSession.finish is package-private, so code outside this package ends a session through
        // this method.
        if (session != null) session.finish();
    }
}
