/*
 * Reads the screen size in pixels from the given context's display metrics; a null context throws.
 */
package com.alsatro.sdk.support;

import android.content.Context;

public final class ScreenSizeUtils {
    private ScreenSizeUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
