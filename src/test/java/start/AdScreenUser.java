package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alsatro.sdk.ads.bridge.javascript.JavaScriptBridge;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays Android, the web engine and the user for an ad a host showed: the screen the SDK opens (an
 * activity, started as Android would, or a dialog) else the host's view; its page loads and its
 * script confirms the exposure (Robolectric renders none); the user taps the ad once, waits out
 * the countdown and taps the close button if the ad is still open.
 */
final class AdScreenUser {
    private AdScreenUser() {
    }

    static void watch(Activity host, View shown, BooleanSupplier closed) throws Exception {
        idle(1);
        View screen = shown;
        Intent started = shadowOf(host).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (started != null) {
            System.out.println("   the SDK opens " + started.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get().getWindow().getDecorView();
        } else if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
        }
        if (screen == null) {
            return;
        }
        View target = find(screen, WebView.class);
        if (target != null) {
            shadowOf((WebView) target).getWebViewClient().onPageFinished((WebView) target, "");
            Object bridge = shadowOf((WebView) target).getJavascriptInterface("BlueXSDK");
            if (bridge instanceof JavaScriptBridge) {
                ((JavaScriptBridge) bridge).onExposure();
            }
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
        for (int i = 0; i < 40 && !closed.getAsBoolean(); i++) {
            idle(1);
        }
        View close = closed.getAsBoolean() ? null : find(screen, null);
        if (close != null) {
            close.performClick();
            idle(1);
        }
    }

    /** The first web view (type given), or the first shown close button (type null). */
    private static View find(View view, Class<? extends View> type) {
        if (type != null ? type.isInstance(view) : view.isShown() && view.getId() > 0x7f000000
                && view.getResources().getResourceEntryName(view.getId()).endsWith("_close")) {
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
