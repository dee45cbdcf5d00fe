/*
 * Holds the measurement chains by name, creating each on first use.
 */
package com.alsatro.sdk.registry;

import com.alsatro.sdk.metrics.AdChainMetrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChainRegistry {
    private static final ChainRegistry INSTANCE = new ChainRegistry();
    private final Map<String, AdChainMetrics> chains = new ConcurrentHashMap<>();

    public static ChainRegistry getInstance() {
        return INSTANCE;
    }

    public AdChainMetrics getChain(String name) {
        // computeIfAbsent creates each named chain at most once, even when calls overlap, so all
        // callers that ask for a name share one AdChainMetrics; no entry is ever removed.
        return chains.computeIfAbsent(name, AdChainMetrics::new);
    }
}
