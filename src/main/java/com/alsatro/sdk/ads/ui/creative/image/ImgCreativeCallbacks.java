/*
 * Static hooks for registering and unregistering image creative handler callbacks; both method
 * bodies are empty, so calls have no effect.
 */
package com.alsatro.sdk.ads.ui.creative.image;

public abstract class ImgCreativeCallbacks {

    public static void registerCallback(ImgCreativeHandlerCallback callback) {
    }

    public static void unregisterCallback(ImgCreativeHandlerCallback callback) {
    }
}
