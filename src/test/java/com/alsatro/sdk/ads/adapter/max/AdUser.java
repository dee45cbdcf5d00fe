package com.alsatro.sdk.ads.adapter.max;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bridge.javascript.JavaScriptBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the user (and the WebView, which Robolectric does not run) in front of the SDK's own ad
 * views: sees, taps and closes a banner; watches a full-screen ad (a dialog or the SDK's activity)
 * past its count-down and closes it.
 */
public final class AdUser {
    private AdUser() {
    }

    /**
     * Runs the main looper, its clock in step with real time, until the condition holds (the SDK
     * loads on its own threads).
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The host puts the banner on screen, its page loads; the user taps it, then its close button. */
    public static void seeTapAndCloseBanner(Activity activity, View banner) {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        screen.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = banner.findViewById(R.id.bx_ads_banner_web);
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        // The creative's script confirms its exposure when it loads.
        ((JavaScriptBridge) shadowOf(web).getJavascriptInterface("BlueXSDK")).onExposure();
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        banner.findViewById(R.id.bx_ads_banner_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The full-screen ad the show opened (the SDK's activity if it started one, else its dialog):
     * its page loads, the user waits out the count-down and closes it.
     */
    public static void watchAndClose(Activity host) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        View screen = started != null
            ? Robolectric.buildActivity(activityClass(started), started).setup().get().getWindow().getDecorView()
            : ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WebView web = screen.findViewById(R.id.bx_ads_reward_img_web);
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        screen.findViewById(R.id.bx_ads_reward_img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
