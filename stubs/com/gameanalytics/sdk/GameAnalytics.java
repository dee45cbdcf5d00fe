// Stand-in for the GameAnalytics SDK (analytics service, not served by a registry): remote configs come from the
// setting gameanalytics.remote.configs (a JSON object) and are announced to the listeners after initialize;
// impressions are printed.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameAnalytics {
    private static final List<IRemoteConfigsListener> listeners = new ArrayList<>();
    private static JSONObject remoteConfigs = new JSONObject();
    private static String build;

    public static void configureBuild(String build) {
        GameAnalytics.build = build;
    }

    public static void addRemoteConfigsListener(IRemoteConfigsListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the activity and both keys, which the GameAnalytics SDK itself uses to reach its
     * servers and fetch remote configs.
     */
    public static void initialize(Activity activity, String gameKey, String secretKey) {
        String given = System.getProperty("gameanalytics.remote.configs", "");
        if (given.isEmpty()) {
            return;
        }
        try {
            remoteConfigs = new JSONObject(given);
        } catch (JSONException e) {
            throw new IllegalArgumentException("gameanalytics.remote.configs: " + e.getMessage(), e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IRemoteConfigsListener listener : new ArrayList<>(listeners)) {
                listener.onRemoteConfigsUpdated();
            }
        });
    }

    public static String getRemoteConfigsContentAsString() {
        return remoteConfigs.toString();
    }

    public static String getRemoteConfigsValueAsString(String key) {
        return remoteConfigs.has(key) ? remoteConfigs.optString(key) : null;
    }

    public static void addImpressionMaxEvent(String sdkVersion, JSONObject impression) {
        System.out.println("gameanalytics <- impression max " + sdkVersion + " " + build + " " + impression);
    }
}
