/*
 * Declares the sink interface and an immutable holder for a track's encoding, sample rate, channel
 * layout, tunneling and offload flags, and buffer size.
 */
package app.audio;

/**
 * Receives decoded audio.
 */
public interface OutputSink {
    /**
     * The format and buffering of a track.
     */
    final class TrackConfig {
        public final int encoding;
        public final int sampleRate;
        public final int channelConfig;
        public final boolean tunneling;
        public final boolean offload;
        public final int bufferSize;

        /**
         * Each field is final and assigned once here, so a config cannot change after it is built.
         */
        public TrackConfig(int encoding, int sampleRate, int channelConfig, boolean tunneling, boolean offload,
                int bufferSize) {
            this.encoding = encoding;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.tunneling = tunneling;
            this.offload = offload;
            this.bufferSize = bufferSize;
        }
    }
}
