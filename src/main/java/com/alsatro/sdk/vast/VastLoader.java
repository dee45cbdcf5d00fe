package com.alsatro.sdk.vast;

import android.text.TextUtils;
import android.util.Xml;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.Linear;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.listener.AdLoadListener;
import com.alsatro.sdk.support.SdkLogger;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * VAST 解析器：把 bid 的 adm（VAST XML）解析成 InLine 列表
 */
public final class VastLoader {
    private static final String TAG = "VastLoader->";
    private static volatile VastLoader instance;

    public static VastLoader getInstance() {
        if (instance == null) {
            synchronized (VastLoader.class) {
                if (instance == null) {
                    instance = new VastLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 解析 adm，成功时先回调全部 InLine（onListLoaded），再回调第一个（onInLineLoaded）
     */
    public void parse(String adm, AdLoadListener listener) {
        List<InLine> inLines = new ArrayList<>();
        try {
            VAST vast = read(adm);
            for (VAST.Ad ad : vast.getAdList()) {
                if (ad.getInLine() != null) {
                    inLines.add(ad.getInLine());
                }
            }
        } catch (Throwable e) {
            SdkLogger.warn(TAG + "VAST解析异常: " + e);
            if (listener != null) {
                listener.onFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, TAG + "VAST解析异常: " + e).withCause(e));
            }
            return;
        }
        if (listener == null) {
            return;
        }
        if (inLines.isEmpty()) {
            listener.onFailed(AdError.create(BxErrorCode.AD_LOAD_FAILED, TAG + "VAST中没有InLine广告"));
            return;
        }
        listener.onListLoaded(inLines);
        listener.onInLineLoaded(inLines.get(0));
    }

    private VAST read(String adm) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(adm.trim()));
        VAST vast = new VAST();
        VAST.Ad ad = null;
        InLine inLine = null;
        InLine.Verification verification = null;
        Creative creative = null;
        Linear.MediaFile mediaFile = null;
        Companion companion = null;
        String trackingEvent = null;
        // 当前所在的父节点，用于区分 Linear 与 Companion 下同名的 TrackingEvents
        boolean inCompanion = false;
        for (int type = p.getEventType(); type != XmlPullParser.END_DOCUMENT; type = p.next()) {
            if (type == XmlPullParser.END_TAG) {
                if ("Companion".equals(p.getName())) {
                    inCompanion = false;
                }
                continue;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            switch (p.getName()) {
                case "VAST":
                    vast.version = p.getAttributeValue(null, "version");
                    break;
                case "Ad":
                    ad = new VAST.Ad();
                    ad.id = p.getAttributeValue(null, "id");
                    vast.adList.add(ad);
                    break;
                case "InLine":
                    inLine = new InLine();
                    if (ad != null) ad.inLine = inLine;
                    break;
                case "AdTitle":
                    if (inLine != null) inLine.adTitle = text(p);
                    break;
                case "Description":
                    if (inLine != null) inLine.description = text(p);
                    break;
                case "Impression":
                    if (inLine != null) addUrl(inLine.impList, text(p));
                    break;
                case "Verification":
                    verification = new InLine.Verification();
                    verification.vendor = p.getAttributeValue(null, "vendor");
                    if (inLine != null) inLine.verificationList.add(verification);
                    break;
                case "JavaScriptResource":
                    if (verification != null) verification.javaScriptResource = text(p);
                    break;
                case "VerificationParameters":
                    if (verification != null) verification.verificationParameters = text(p);
                    break;
                case "Creatives":
                    if (inLine != null) inLine.creatives = new InLine.Creatives();
                    break;
                case "Creative":
                    creative = new Creative();
                    if (inLine != null && inLine.creatives != null) inLine.creatives.creativeList.add(creative);
                    break;
                case "Linear":
                    if (creative != null) creative.linear = new Linear();
                    break;
                case "Duration":
                    if (creative != null && creative.linear != null) creative.linear.duration = text(p);
                    break;
                case "MediaFile":
                    mediaFile = new Linear.MediaFile();
                    mediaFile.type = p.getAttributeValue(null, "type");
                    mediaFile.width = toInt(p.getAttributeValue(null, "width"));
                    mediaFile.height = toInt(p.getAttributeValue(null, "height"));
                    mediaFile.url = text(p);
                    if (creative != null && creative.linear != null) creative.linear.mediaFileList.add(mediaFile);
                    break;
                case "ClickThrough":
                    if (creative != null && creative.linear != null) linearClicks(creative.linear).clickThrough = text(p);
                    break;
                case "ClickTracking":
                    if (creative != null && creative.linear != null) addUrl(linearClicks(creative.linear).clickTrackingList, text(p));
                    break;
                case "CompanionAds":
                    if (creative != null) creative.companionAds = new Creative.CompanionAds();
                    break;
                case "Companion":
                    companion = new Companion();
                    companion.width = toInt(p.getAttributeValue(null, "width"));
                    companion.height = toInt(p.getAttributeValue(null, "height"));
                    inCompanion = true;
                    if (creative != null && creative.companionAds != null) creative.companionAds.companionList.add(companion);
                    break;
                case "StaticResource":
                    if (companion != null) companion.staticResource = text(p);
                    break;
                case "HTMLResource":
                    if (companion != null) companion.htmlResource = text(p);
                    break;
                case "CompanionClickThrough":
                    // 伴随广告的点击地址（结束卡点击时打开）
                    if (companion != null) companion.companionClickThrough = text(p);
                    break;
                case "CompanionClickTracking":
                    // 伴随广告的点击上报地址（点击时上报，不打开）
                    if (companion != null) companion.companionClickTracking = text(p);
                    break;
                case "Tracking":
                    trackingEvent = p.getAttributeValue(null, "event");
                    String url = text(p);
                    if (inCompanion && companion != null) {
                        if (companion.trackingEvents == null) companion.trackingEvents = new Companion.TrackingEvents();
                        Companion.TrackingEvents.Tracking t = new Companion.TrackingEvents.Tracking();
                        t.event = trackingEvent;
                        t.url = url;
                        companion.trackingEvents.trackingList.add(t);
                    } else if (creative != null && creative.linear != null) {
                        if (creative.linear.trackingEvents == null) creative.linear.trackingEvents = new Linear.TrackingEvents();
                        Linear.TrackingEvents.Tracking t = new Linear.TrackingEvents.Tracking();
                        t.event = trackingEvent;
                        t.url = url;
                        creative.linear.trackingEvents.trackingList.add(t);
                    }
                    break;
                default:
                    break;
            }
        }
        return vast;
    }

    private static Linear.VideoClicks linearClicks(Linear linear) {
        if (linear.videoClicks == null) linear.videoClicks = new Linear.VideoClicks();
        return linear.videoClicks;
    }

    private static void addUrl(List<String> list, String url) {
        if (!TextUtils.isEmpty(url)) list.add(url);
    }

    private static String text(XmlPullParser p) throws Exception {
        // CDATA 与普通文本都作为 TEXT 读出
        String text = p.nextText();
        return text == null ? "" : text.trim();
    }

    private static int toInt(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
