/*
 * Callbacks that VideoPlayer forwards from MediaPlayer: prepared (with size and duration),
 * completion, error and info. The two boolean results tell MediaPlayer whether the event was
 * handled, and VideoPlayer never calls the two resume-download methods.
 */
package com.alsatro.sdk.player;

import android.media.MediaPlayer;

/**
 * Events of a VideoPlayer, delivered on the main thread.
 */
public interface VideoPlayerListener {
    void onPrepared(MediaPlayer mp, int videoWidth, int videoHeight, int duration);

    void onCompletion(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onInfo(MediaPlayer mp, int what, int extra);

    void onResumeDownloadProgress(long downloadedBytes, long totalBytes, int percent);

    void onResumeDownloadStateChanged(boolean isDownloading);
}
