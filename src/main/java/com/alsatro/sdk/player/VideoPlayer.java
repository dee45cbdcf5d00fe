/*
 * Wraps one MediaPlayer that draws onto a Surface built from a SurfaceTexture and plays a local
 * file if it exists, else a URL. setSource throws away any earlier player, attaches the current
 * surface and volume, and prepares asynchronously. The surface must therefore be set before
 * setSource, because only setSource hands it to a player. The prepared flag, set in the prepared
 * callback, gates start, pause, stop and the position and duration getters. The prepared,
 * completion, error and info callbacks are forwarded to whatever listener is set when they fire,
 * and release frees both the player and the surface.
 */
package com.alsatro.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.alsatro.sdk.support.SdkLogger;

import java.io.File;

/**
 * MediaPlayer 封装：在 SurfaceTexture 上播放本地文件（优先）或网络地址
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer->";
    private final Context context;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private VideoPlayerListener listener;
    /**
     * True only between the prepared callback and the next stop, setSource or releasePlayer; every
     * playback call and getter checks it, so none of them reach MediaPlayer before it is prepared.
     */
    private boolean prepared;
    /**
     * Remembered so that a player created by a later setSource starts at the last volume set; it
     * defaults to full volume.
     */
    private float volume = 1.0f;

    public VideoPlayer(Context context) {
        this.context = context;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Only builds the Surface; a player that already exists keeps its old surface, and the new
        // one is applied by the next setSource.
        this.surface = surfaceTexture != null ? new Surface(surfaceTexture) : null;
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 设置视频源并异步准备，准备完成后回调 onPrepared
     */
    public void setSource(String url, File file) {
        // Frees the previous player first, so at most one MediaPlayer is held at a time.
        releasePlayer();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        try {
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                if (listener != null) listener.onPrepared(mp, mp.getVideoWidth(), mp.getVideoHeight(), mp.getDuration());
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (listener != null) listener.onCompletion(mp);
            });
            // With no listener the error counts as handled, and MediaPlayer then does not go on to
            // call the completion callback.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> listener == null || listener.onError(mp, what, extra));
            mediaPlayer.setOnInfoListener((mp, what, extra) -> listener != null && listener.onInfo(mp, what, extra));
            // A file that exists wins over the URL, e.g. a cached file plus a URL plays the file;
            // with neither, the exception below reports the error.
            if (file != null && file.exists()) {
                mediaPlayer.setDataSource(file.getAbsolutePath());
            } else if (!TextUtils.isEmpty(url)) {
                mediaPlayer.setDataSource(context, Uri.parse(url));
            } else {
                throw new IllegalArgumentException("视频源为空");
            }
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            SdkLogger.error(TAG + "设置视频源异常: " + e);
            if (listener != null) listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void resume() {
        start();
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again, so start does nothing until setSource
            // is called again.
            prepared = false;
        }
    }

    /** 释放播放器与画面 */
    public void release() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Returns 0 before preparation and after stop, instead of querying the player.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        // Only the left value is kept for the next player, which sets it on both channels.
        volume = left;
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }
}
