/*
 * Static entry points for registering and unregistering a CreativeHandlerCallback, one callback
 * per call.
 */
package com.alsatro.sdk.ads.ui.creative.video;

public abstract class CreativeCallbackRegistry {
    public static void registerCallback(CreativeHandlerCallback callback) {
    }

    public static void unregisterCallback(CreativeHandlerCallback callback) {
    }
}
