/*
 * Stand-in for the open measurement SDK (partner build): one measured ad. It logs the events the ad
 * sends between start and finish.
 */
package com.iab.omid.library.bluexadai.adsession;

import android.util.Log;
import android.view.View;

public class AdSession {
    private static final String TAG = "OMID";
    private final String kind;
    private final String verification;
    private boolean started;
    private boolean finished;

    private AdSession(String kind, String verification) {
        this.kind = kind;
        this.verification = verification;
    }

    /** A session for an ad drawn by a WebView, measured by the script inside the page. */
    public static AdSession createHtmlAdSession(View webView) {
        return new AdSession("html", "");
    }

    /** A session for a natively drawn ad, measured by the vendor's verification script. */
    public static AdSession createNativeAdSession(String vendorKey, String scriptUrl, String parameters, boolean video) {
        return new AdSession(video ? "video" : "native", vendorKey + "|" + scriptUrl + "|" + parameters);
    }

    public void registerAdView(View view) {
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        Log.d(TAG, kind + " session " + verification + " -> obstruction:" + purpose + ":" + reason);
    }

    public void start() {
        record("start");
        started = true;
    }

    public void finish() {
        record("finish");
        finished = true;
    }

    /** Logs an event sent by AdEvents or MediaEvents of this session while it runs. */
    public void record(String event) {
        if (finished || (!started && !event.equals("start"))) return;
        Log.d(TAG, kind + " session " + verification + " -> " + event);
    }
}
