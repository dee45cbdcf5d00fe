/*
 * Callbacks a video creative receives: time-out, pause and resume, skip allowed, finish, and
 * binding a click on a cover image.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.widget.ImageView;

public interface CreativeHandlerCallback {
    void onTimeOver();

    void pausePlay();

    void resumePlay();

    void canSkip();

    void finishActivity();

    void setVideoCoverClickEvent(ImageView imageView);
}
