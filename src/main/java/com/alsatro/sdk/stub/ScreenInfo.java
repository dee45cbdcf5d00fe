/*
 * The device's screen size in pixels; the banner view keeps its aspect ratio at the screen's width.
 */
package com.alsatro.sdk.stub;

import android.content.res.Resources;

public final class ScreenInfo {
    public static final ScreenInfo INSTANCE = new ScreenInfo();

    private ScreenInfo() {
    }

    public int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
