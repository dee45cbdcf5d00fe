/*
 * Translates player event names into calls on an OmSession. PLAY_STATE both starts the session
 * with the media duration and records the impression. PROGRESS passes the position and the
 * player's duration to the session's quartile logic, using 0 when there is no player, so nothing
 * is reported. Unknown events are ignored.
 */
package com.alsatro.sdk.om;

import com.alsatro.sdk.player.VideoPlayer;

/**
 * 播放事件到 OM 会话的分发
 */
public final class OmEventDispatcher {
    private OmEventDispatcher() {
    }

    public static void dispatch(String event, OmSession session, int durationMs, int positionMs, VideoPlayer player,
                                boolean userInitiated, float volume) {
        if (session == null || event == null) return;
        switch (event) {
            case "LOADED":
                session.markLoaded();
                break;
            case "PLAY_STATE":
                // start runs before reportImpression, so the session and its event publishers
                // exist when the impression is sent.
                session.start(durationMs);
                session.reportImpression();
                break;
            case "PROGRESS":
                session.updateProgress(positionMs, player != null ? player.getDuration() : 0);
                break;
            case "PAUSE":
                session.pause();
                break;
            case "RESUME":
                session.resume();
                break;
            case "COMPLETE":
                session.complete();
                break;
            case "CLICK":
                session.click();
                break;
            case "VOLUME_CHANGE":
                session.volumeChange(volume);
                break;
            default:
                break;
        }
    }
}
