/*
 * Creates streaming AudioTrack instances from a track config, playback attributes and audio
 * session id. createTrack takes the AudioTrack.Builder path on SDK 23 and later and the
 * constructor path otherwise. Both paths get their format from Util.getAudioFormat and their
 * attributes from selectAttributes, so they differ only in offload support and the subclass hook.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import util.Util;

public class AudioTrackFactory implements PlaybackOutput.TrackProvider {

    // Path for API levels without AudioTrack.Builder.
    private AudioTrack createLegacyTrack(OutputSink.TrackConfig config, audio.PlaybackAttributes attributes,
            int audioSessionId) {
        return new AudioTrack(
                selectAttributes(attributes, config.tunneling),
                Util.getAudioFormat(config.sampleRate, config.channelConfig, config.encoding),
                config.bufferSize,
                AudioTrack.MODE_STREAM,
                audioSessionId);
    }

    private AudioTrack createTrackWithBuilder(OutputSink.TrackConfig config, audio.PlaybackAttributes attributes,
            int audioSessionId) {
        AudioFormat audioFormat = Util.getAudioFormat(config.sampleRate, config.channelConfig,
                config.encoding);
        AudioAttributes audioAttributes = selectAttributes(attributes, config.tunneling);

        AudioTrack.Builder builder =
                new AudioTrack.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setAudioFormat(audioFormat)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setBufferSizeInBytes(config.bufferSize)
                        .setSessionId(audioSessionId);
        // setOffloadedPlayback exists on the builder only from API 29, so on SDK 23 to 28 the
        // config's offload flag has no effect.
        if (Util.SDK_INT >= 29) {
            setOffloadedPlayback(builder, config.offload);
        }

        return configureBuilder(builder).build();
    }

    /**
     * Subclass hook applied after every other builder setting and just before build, so an
     * override can replace any of them; the constructor path below SDK 23 never calls it.
     */
    protected AudioTrack.Builder configureBuilder(AudioTrack.Builder builder) {
        return builder;
    }

    /**
     * When tunneling, the caller's attributes are ignored and fixed movie-content media attributes
     * carrying FLAG_HW_AV_SYNC are used instead.
     */
    private AudioAttributes selectAttributes(audio.PlaybackAttributes attributes, boolean tunneling) {
        if (tunneling) {
            return defaultAttributes();
        } else {
            return attributes.getPlatformAttributes().audioAttributes;
        }
    }

    private AudioAttributes defaultAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .setFlags(AudioAttributes.FLAG_HW_AV_SYNC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
    }

    private void setOffloadedPlayback(AudioTrack.Builder builder, boolean offload) {
        builder.setOffloadedPlayback(offload);
    }

    @Override
    public final AudioTrack createTrack(OutputSink.TrackConfig config, audio.PlaybackAttributes attributes,
            int audioSessionId) {
        // AudioTrack.Builder was added in API 23, so older devices fall back to the constructor.
        if (Util.SDK_INT >= 23) {
            return createTrackWithBuilder(config, attributes, audioSessionId);
        } else {
            return createLegacyTrack(config, attributes, audioSessionId);
        }
    }
}
