package com.alsatro.sdk.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Click flags of the ads on screen, by responseId: AdViewHelper opens a landing page for a
 * responseId only after the user has clicked that ad.
 */
public final class ResponseStore {
    private static final Map<String, Map<String, Boolean>> CLICK_MAPS = new ConcurrentHashMap<>();

    private ResponseStore() {
    }

    public static void register(String responseId, Map<String, Boolean> clickMap) {
        if (responseId != null && clickMap != null) {
            CLICK_MAPS.put(responseId, clickMap);
        }
    }

    public static Map<String, Boolean> get(String responseId) {
        return responseId == null ? null : CLICK_MAPS.get(responseId);
    }

    public static void remove(String responseId) {
        if (responseId != null) {
            CLICK_MAPS.remove(responseId);
        }
    }
}
