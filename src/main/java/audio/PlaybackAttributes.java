/*
 * Holds a content type and usage and builds the matching AudioAttributes on first request. The
 * result is cached in a wrapper, so later getPlatformAttributes calls return that same wrapper.
 */
package audio;

import android.media.AudioAttributes;

/**
 * How a stream is played (content type, usage), and its platform form.
 */
public final class PlaybackAttributes {
    public final int contentType;
    public final int usage;
    private PlatformAttributes platformAttributes;

    public PlaybackAttributes(int contentType, int usage) {
        this.contentType = contentType;
        this.usage = usage;
    }

    public PlatformAttributes getPlatformAttributes() {
        if (platformAttributes == null) {
            // Built only from the two final fields, so the cached value matches them for the
            // object's lifetime.
            platformAttributes = new PlatformAttributes(new AudioAttributes.Builder()
                    .setContentType(contentType)
                    .setUsage(usage)
                    .build());
        }
        return platformAttributes;
    }

    public static final class PlatformAttributes {
        public final AudioAttributes audioAttributes;

        /**
         * Package-private, so code outside this package gets the wrapper only through
         * getPlatformAttributes.
         */
        PlatformAttributes(AudioAttributes audioAttributes) {
            this.audioAttributes = audioAttributes;
        }
    }
}
