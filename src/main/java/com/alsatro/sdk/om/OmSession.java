/*
 * Wraps one OMID AdSession and creates its event publishers lazily. init creates AdEvents for
 * every session type, and MediaEvents only for VIDEO sessions. The media methods do nothing when
 * MediaEvents is absent, so display sessions ignore playback events. updateProgress keeps a
 * counter so the quartiles fire once each and in order, and finish ends the underlying session.
 */
package com.alsatro.sdk.om;

import android.view.View;

import com.iab.omid.library.bluexadai.adsession.AdEvents;
import com.iab.omid.library.bluexadai.adsession.AdSession;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.bluexadai.adsession.media.MediaEvents;

/**
 * 一个广告的 OM 会话：展示事件（加载、曝光）与视频播放事件（开始、四分位、暂停、恢复、完成、点击、音量）
 */
public class OmSession {
    public enum SessionType {
        HTML_DISPLAY,
        NATIVE_DISPLAY,
        VIDEO
    }

    private final AdSession adSession;
    private final SessionType type;
    private AdEvents adEvents;
    private MediaEvents mediaEvents;
    /**
     * Number of quartiles already reported, from 0 to 3.
     */
    private int quartile;

    OmSession(AdSession adSession, SessionType type) {
        this.adSession = adSession;
        this.type = type;
    }

    public SessionType getType() {
        return type;
    }

    public MediaEvents getMediaEvents() {
        return mediaEvents;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        if (view != null) adSession.addFriendlyObstruction(view, purpose, reason);
    }

    /** 创建事件发布者，须在会话开始前 */
    public void init() {
        // The null checks let init be called repeatedly, so startSession, markLoaded and
        // reportImpression can each call it safely before use.
        if (adEvents == null) adEvents = AdEvents.createAdEvents(adSession);
        if (type == SessionType.VIDEO && mediaEvents == null) mediaEvents = MediaEvents.createMediaEvents(adSession);
    }

    public void startSession() {
        init();
        adSession.start();
    }

    /** 视频开始播放（时长毫秒），会话未开始时先开始 */
    public void start(long durationMs) {
        startSession();
        // The duration is converted to seconds with the volume fixed at 1; for example, 30000 ms
        // becomes 30.0.
        if (mediaEvents != null) mediaEvents.start(durationMs / 1000f, 1f);
    }

    public void markLoaded() {
        init();
        adEvents.loaded();
    }

    public void reportImpression() {
        init();
        adEvents.impressionOccurred();
    }

    public void pause() {
        if (mediaEvents != null) mediaEvents.pause();
    }

    public void resume() {
        if (mediaEvents != null) mediaEvents.resume();
    }

    public void complete() {
        if (mediaEvents != null) mediaEvents.complete();
    }

    public void click() {
        if (mediaEvents != null) mediaEvents.adUserInteraction(com.iab.omid.library.bluexadai.adsession.media.InteractionType.CLICK);
    }

    public void volumeChange(float volume) {
        if (mediaEvents != null) mediaEvents.volumeChange(volume);
    }

    /** 按播放进度上报四分位，每个只报一次 */
    public void updateProgress(int positionMs, int durationMs) {
        if (mediaEvents == null || durationMs <= 0) return;
        // For example, 16000 ms of 30000 gives 64000 / 30000 = 2, so if nothing has fired yet the
        // loop sends firstQuartile and then midpoint. The long multiply prevents overflow.
        int reached = (int) (positionMs * 4L / durationMs);
        // The cap at 3 keeps the end of playback, where reached becomes 4, from producing another
        // event; completion is sent by complete.
        while (quartile < reached && quartile < 3) {
            quartile++;
            if (quartile == 1) mediaEvents.firstQuartile();
            else if (quartile == 2) mediaEvents.midpoint();
            else mediaEvents.thirdQuartile();
        }
    }

    void finish() {
        adSession.finish();
    }
}
