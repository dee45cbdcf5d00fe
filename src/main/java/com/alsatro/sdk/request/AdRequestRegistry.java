package com.alsatro.sdk.request;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands show data to a screen started by intent: register returns the id the intent carries,
 * get takes the entry back out (once).
 */
public final class AdRequestRegistry {
    private static final Map<String, Object> ENTRIES = new ConcurrentHashMap<>();

    private AdRequestRegistry() {
    }

    public static String register(Object entry) {
        String id = UUID.randomUUID().toString();
        ENTRIES.put(id, entry);
        return id;
    }

    public static Object get(String id) {
        return id == null ? null : ENTRIES.remove(id);
    }
}
