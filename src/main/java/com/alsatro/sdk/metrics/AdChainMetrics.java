/*
 * Measures one ad's chain from load to close: each stage is recorded with its time since the chain
 * started and logged, so a host can follow where an ad got to and where it failed.
 */
package com.alsatro.sdk.metrics;

import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.support.SdkLogger;

import java.util.ArrayList;
import java.util.List;

public class AdChainMetrics {
    private final String name;
    private final long startTime = System.currentTimeMillis();
    private final List<String> events = new ArrayList<>();
    private String renderType;
    private boolean clicked;

    public AdChainMetrics(String name) {
        this.name = name;
    }

    private synchronized void record(String event) {
        String line = event + "@" + (System.currentTimeMillis() - startTime) + "ms";
        events.add(line);
        SdkLogger.debug("[" + name + "] " + line);
    }

    /** The stages recorded so far, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public void reportLoadStart() {
        record("load_start");
    }

    public void reportLoadSuccess() {
        record("load_success");
    }

    public void reportLoadError(String scene, AdError error) {
        record("load_error:" + scene + ":" + (error == null ? "" : error.getErrorCode()));
    }

    public void reportShowCalled() {
        record("show_called");
    }

    public void reportViewAppear() {
        record("view_appear");
    }

    public void reportExposure() {
        record("exposure");
    }

    public void reportShow() {
        record("show");
    }

    public void reportShowError(AdError error) {
        record("show_error:" + (error == null ? "" : error.getErrorCode()));
    }

    /** Every tap is recorded; only the first marks the chain as clicked. */
    public void reportClick(boolean valid) {
        record(clicked ? "click_repeat" : "click");
        clicked = clicked || valid;
    }

    public void reportClose(long remainMs) {
        record("close:" + remainMs);
    }

    public void reportError(AdError error) {
        record("error:" + (error == null ? "" : error.getErrorCode()));
    }

    public void onPlayReady() {
        record("play_ready");
    }

    public void onPlayStart() {
        record("play_start");
    }

    public void onPlayComplete() {
        record("play_complete");
    }

    public void onRegister() {
        record("register");
    }

    public void recordEvent(int event) {
        record("event:" + event);
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
        record("render_type:" + renderType);
    }

    public String getRenderType() {
        return renderType;
    }
}
