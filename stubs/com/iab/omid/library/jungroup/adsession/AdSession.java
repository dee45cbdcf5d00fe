// Stand-in for the open-measurement library's ad session: it records the ad view, the friendly
// obstructions and whether the session runs, and logs each step.
package com.iab.omid.library.jungroup.adsession;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    private final String partnerName;
    private final String customReferenceData;
    private View adView;
    private boolean finished;
    private final List<View> obstructions = new ArrayList<>();

    private AdSession(String partnerName, String customReferenceData) {
        this.partnerName = partnerName;
        this.customReferenceData = customReferenceData;
    }

    public static AdSession createAdSession(String partnerName, WebView webView, String customReferenceData) {
        return new AdSession(partnerName, customReferenceData);
    }

    public void registerAdView(View view) {
        adView = view;
    }

    public void start() {
        if (adView == null || finished) throw new IllegalStateException("No ad view registered, or session finished");
        Log.d("OMID", "session started for " + partnerName + " " + customReferenceData);
    }

    public void finish() {
        finished = true;
        Log.d("OMID", "session finished for " + partnerName);
    }

    public void addFriendlyObstruction(View view) {
        if (view == null || finished) throw new IllegalArgumentException("No view, or session finished");
        if (!obstructions.contains(view)) obstructions.add(view);
    }

    public void removeFriendlyObstruction(View view) {
        obstructions.remove(view);
    }
}
