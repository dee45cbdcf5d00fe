/*
 * The banner template's design size; the banner view keeps its aspect ratio at the screen's width.
 */
package com.alsatro.sdk.stub;

public final class ScreenInfo {
    public static final ScreenInfo INSTANCE = new ScreenInfo();

    private ScreenInfo() {
    }

    public int getWidth() {
        return 320;
    }

    public int getHeight() {
        return 50;
    }
}
