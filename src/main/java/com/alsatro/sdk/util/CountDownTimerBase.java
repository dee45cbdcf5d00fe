/*
 * Counts down on a main-looper handler against elapsedRealtime, so changes to the wall clock do
 * not affect it. resume sets endTime from remaining and posts tick. tick reports what is left and
 * reposts itself at most one second later until onFinish. pause saves what is left into remaining
 * so a later resume continues from there. stop halts without saving anything, so resuming after
 * stop starts again from the initial or last paused amount.
 */
package com.alsatro.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 可暂停的倒计时：在主线程每秒回调 onTick(剩余毫秒)，结束时回调 onFinish
 */
public abstract class CountDownTimerBase {
    private static final long INTERVAL = 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            // Finishing also zeroes remaining, so a later resume calls onFinish straight away.
            if (left <= 0) {
                running = false;
                remaining = 0;
                onFinish();
                return;
            }
            onTick(left);
            // Capping the delay at the time left lands the last tick on the end. For example, 2500
            // ms gives ticks near 2500, 1500 and 500, then a 500 ms wait before onFinish.
            handler.postDelayed(this, Math.min(INTERVAL, left));
        }
    };

    public CountDownTimerBase(long millisInFuture) {
        this.remaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        resume();
    }

    public void pause() {
        // The running checks in pause and resume make repeated calls harmless and stop tick from
        // being posted twice.
        if (!running) return;
        running = false;
        handler.removeCallbacks(tick);
        remaining = Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    public void resume() {
        if (running) return;
        running = true;
        endTime = SystemClock.elapsedRealtime() + remaining;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public long getRemainingTime() {
        // While running, the value is computed live; otherwise it is the value saved by pause, the
        // initial value, or 0 after finishing.
        return running ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : remaining;
    }
}
