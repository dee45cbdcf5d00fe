// Stand-in for the open-measurement library's ad session: it logs each step of the measured web view.
package com.iab.omid.library.jungroup.adsession;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class AdSession {
    private final String partnerName;
    private final String customReferenceData;

    private AdSession(String partnerName, String customReferenceData) {
        this.partnerName = partnerName;
        this.customReferenceData = customReferenceData;
    }

    public static AdSession createAdSession(String partnerName, WebView webView, String customReferenceData) {
        return new AdSession(partnerName, customReferenceData);
    }

    /**
     * Does nothing here, while in the open measurement SDK this sets the view whose visibility the
     * session measures.
     */
    public void registerAdView(View view) {
    }

    public void start() {
        Log.d("OMID", "session started for " + partnerName + " " + customReferenceData);
    }

    public void finish() {
        Log.d("OMID", "session finished for " + partnerName);
    }

    public void addFriendlyObstruction(View view) {
        Log.d("OMID", "friendly obstruction added for " + partnerName);
    }

    public void removeFriendlyObstruction(View view) {
        Log.d("OMID", "friendly obstruction removed for " + partnerName);
    }
}
