package com.alsatro.sdk.ads.ui.creative.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

/**
 * Drives one video creative for its screen: screen lifecycle, countdown, close/skip/video clicks
 * and player events.
 */
public interface CreativeHandler {
    void onActivityDestroy();

    void onActivityPause();

    void onActivityResume();

    void stopCountDown();

    void createCountDown(int duration);

    /** @return true when the click was handled here and the screen must stay open */
    boolean onCloseClick();

    void onSkipClick();

    void onVideoClick();

    void onVideoCompletion(MediaPlayer mp);

    boolean onVideoError(MediaPlayer mp, int what, int extra);

    void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height);

    void onVideoPrepared(MediaPlayer mp, int width, int height, int duration);
}
