package app.audio;

import android.media.AudioTrack;

/**
 * Where decoded audio is played.
 */
public interface PlaybackOutput {
    /**
     * Makes the platform track that plays one stream.
     */
    interface TrackProvider {
        AudioTrack createTrack(OutputSink.TrackConfig config, audio.PlaybackAttributes attributes, int audioSessionId);
    }
}
