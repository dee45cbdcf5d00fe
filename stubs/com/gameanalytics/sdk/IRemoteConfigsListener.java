// Stand-in for the GameAnalytics SDK (analytics service, not served by a registry).
package com.gameanalytics.sdk;

public interface IRemoteConfigsListener {
    void onRemoteConfigsUpdated();
}
