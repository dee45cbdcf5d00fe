/* Stand-in for the open measurement SDK (partner build): video playback events of a session. */
package com.iab.omid.library.bluexadai.adsession.media;

import com.iab.omid.library.bluexadai.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents(session);
    }

    /**
     * Any duration and volume are logged here, while the open measurement SDK rejects a duration
     * of zero or less or a volume outside 0 to 1.
     */
    public void start(float duration, float volume) {
        session.record("media_start:" + duration + ":" + volume);
    }

    public void firstQuartile() {
        session.record("firstQuartile");
    }

    public void midpoint() {
        session.record("midpoint");
    }

    public void thirdQuartile() {
        session.record("thirdQuartile");
    }

    public void complete() {
        session.record("complete");
    }

    public void pause() {
        session.record("pause");
    }

    public void resume() {
        session.record("resume");
    }

    public void volumeChange(float volume) {
        session.record("volumeChange:" + volume);
    }

    public void adUserInteraction(InteractionType type) {
        session.record("interaction:" + type);
    }
}
