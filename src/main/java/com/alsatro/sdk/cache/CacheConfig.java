package com.alsatro.sdk.cache;

/** How many loaded ads the cache keeps per slot. */
public class CacheConfig {
    public int maxPerSlot = 1;
}
