/*
 * Tracks the render side of one ad: prepared for show, render start, render success or failure,
 * load finished, shown and registered. Each step is logged with the time since the tracker began.
 */
package com.alsatro.sdk.metrics;

import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.support.SdkLogger;

import java.util.ArrayList;
import java.util.List;

public class AdTracker {
    private final String name;
    private final long startTime = System.currentTimeMillis();
    private final List<String> steps = new ArrayList<>();

    public AdTracker(String name) {
        this.name = name;
    }

    private synchronized void record(String step) {
        steps.add(step);
        SdkLogger.debug("[" + name + "] " + step + "@" + (System.currentTimeMillis() - startTime) + "ms");
    }

    public synchronized List<String> getSteps() {
        return new ArrayList<>(steps);
    }

    public void onPrepare() {
        record("prepare");
    }

    public void onRenderStart() {
        record("render_start");
    }

    public void onRenderSuccess() {
        record("render_success");
    }

    public void onRenderFail(AdError error) {
        record("render_fail:" + (error == null ? "" : error.getErrorCode()));
    }

    public void onLoadSuccess() {
        record("load_success");
    }

    public void reportShow() {
        record("show");
    }

    public void onRegister() {
        record("register");
    }

    /** The video resource started playing. */
    public void start() {
        record("play_start");
    }
}
