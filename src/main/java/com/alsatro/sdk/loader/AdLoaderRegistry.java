/*
 * Keeps one loader per AdType in an EnumMap; registering a type again replaces its loader, and get
 * returns null for a type never registered.
 */
package com.alsatro.sdk.loader;

import com.alsatro.sdk.request.AdType;

import java.util.EnumMap;
import java.util.Map;

/** The loader of each ad format. */
public class AdLoaderRegistry {
    private final Map<AdType, AdLoader> loaders = new EnumMap<>(AdType.class);

    public void register(AdType type, AdLoader loader) {
        loaders.put(type, loader);
    }

    public AdLoader get(AdType type) {
        return loaders.get(type);
    }
}
