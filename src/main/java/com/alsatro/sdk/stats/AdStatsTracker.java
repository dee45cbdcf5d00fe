/*
 * Counts per slot and event ("request", "success", "failure") what the stats recorder records.
 */
package com.alsatro.sdk.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdStatsTracker {
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    public void track(String codeId, String event) {
        counts.computeIfAbsent(codeId + "/" + event, k -> new AtomicInteger()).incrementAndGet();
    }

    public int count(String codeId, String event) {
        AtomicInteger n = counts.get(codeId + "/" + event);
        return n == null ? 0 : n.get();
    }
}
