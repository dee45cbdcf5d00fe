/*
 * Stand-in for the open measurement SDK (partner build): one measured ad. It keeps the ad view,
 * the friendly obstructions and the events the ad sends, logs each event, and ignores events
 * before start or after finish.
 */
package com.iab.omid.library.bluexadai.adsession;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    private static final String TAG = "OMID";
    private final String kind;
    private final String verification;
    private View adView;
    private final List<View> obstructions = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private boolean started;
    private boolean finished;

    private AdSession(String kind, String verification) {
        if (!com.iab.omid.library.bluexadai.Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        this.kind = kind;
        this.verification = verification;
    }

    /** A session for an ad drawn by a WebView, measured by the script inside the page. */
    public static AdSession createHtmlAdSession(View webView) {
        AdSession session = new AdSession("html", "");
        session.registerAdView(webView);
        return session;
    }

    /** A session for a natively drawn ad, measured by the vendor's verification script. */
    public static AdSession createNativeAdSession(String vendorKey, String scriptUrl, String parameters, boolean video) {
        return new AdSession(video ? "video" : "native", vendorKey + "|" + scriptUrl + "|" + parameters);
    }

    public void registerAdView(View view) {
        this.adView = view;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        obstructions.add(view);
        record("obstruction:" + purpose + ":" + reason);
    }

    public void start() {
        if (started || finished) return;
        started = true;
        record("start");
    }

    public void finish() {
        if (finished) return;
        record("finish");
        finished = true;
    }

    /** Records an event sent by AdEvents or MediaEvents of this session. */
    public void record(String event) {
        if (finished) return;
        if (!started && !event.startsWith("obstruction") && !event.equals("start")) return;
        events.add(event);
        Log.d(TAG, kind + " session " + verification + " -> " + event);
    }
}
