package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsatro.sdk.ads.bridge.javascript.JavaScriptBridge;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays Android, the web engine and the user for an ad a host showed: the screen the SDK opens (an
 * activity, started as Android would, or a dialog) else the host's view; its page loads and its
 * script confirms the exposure (Robolectric renders none), its video gets a surface and a decoder;
 * the user taps the ad once, comes back from a landing page it opens, waits out the countdown and
 * taps the close button if the ad is still open; a finished activity is paused, stopped and destroyed.
 */
final class AdScreenUser {
    private AdScreenUser() {
    }

    /**
     * The device's decoder: every video the SDK plays lasts start.video.seconds (default 15, the
     * length the bid server stand-in's VAST gives its placeholder file).
     */
    static void decodeVideos() {
        int ms = Integer.getInteger("start.video.seconds", 15) * 1000;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The window gives a shown TextureView that waits for one its surface, as on a device. */
    static void surface(View view) {
        if (view instanceof TextureView && view.isShown() && !((TextureView) view).isAvailable()
                && ((TextureView) view).getSurfaceTextureListener() != null) {
            SurfaceTexture texture = new SurfaceTexture(0);
            ((TextureView) view).setSurfaceTexture(texture);
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        }
    }

    /** Android pauses, stops and destroys an activity once it has finished. */
    static boolean ended(ActivityController<? extends Activity> screen) {
        if (!screen.get().isFinishing()) {
            return false;
        }
        screen.pause().stop().destroy();
        return true;
    }

    static void watch(Activity host, View shown, BooleanSupplier closed) throws Exception {
        decodeVideos();
        idle(1);
        View screen = shown;
        ActivityController<? extends Activity> activity = null;
        Intent started = shadowOf(host).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (started != null) {
            System.out.println("   the SDK opens " + started.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup();
            screen = activity.get().getWindow().getDecorView();
        } else if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
        }
        if (screen == null) {
            return;
        }
        surface(find(screen, TextureView.class));
        View target = find(screen, WebView.class);
        if (target != null) {
            pageLoaded((WebView) target, "");
        } else {
            target = screen;
        }
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        target.performClick();
        Intent landing = shadowOf(host).getNextStartedActivity();
        if (landing != null) {
            System.out.println("   the SDK opens " + landing.getComponent().getShortClassName());
        }
        idle(1);
        // The user comes back from any landing page the tap opened: the ad's window has the focus again.
        if (screen.getViewRootImpl() != null) {
            ((ShadowViewRootImpl) Shadow.extract(screen.getViewRootImpl())).callWindowFocusChanged(true);
        }
        for (int i = 0; i < 40 && !closed.getAsBoolean(); i++) {
            idle(1);
        }
        View close = closed.getAsBoolean() ? null : find(screen, null);
        if (close != null) {
            close.performClick();
            idle(1);
        }
        if (activity != null) {
            ended(activity);
        }
    }

    /** The web engine has loaded the page, and the ad creative's script confirms its exposure. */
    static void pageLoaded(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client != null) {
            client.onPageFinished(view, url);
        }
        Object bridge = shadowOf(view).getJavascriptInterface("BlueXSDK");
        if (bridge instanceof JavaScriptBridge) {
            ((JavaScriptBridge) bridge).onExposure();
        }
    }

    /** One of the SDK's shown close buttons. */
    static boolean isCloseButton(View view) {
        return view.isShown() && view.getId() > 0x7f000000
                && view.getResources().getResourceEntryName(view.getId()).endsWith("_close");
    }

    /** The first web view (type given), or the first shown close button (type null). */
    private static View find(View view, Class<? extends View> type) {
        if (type != null ? type.isInstance(view) : isCloseButton(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(20);
    }
}
