package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.alsatro.bidserver.BidServer;
import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The program's start under Robolectric: starts the ad SDK's bid server stand-in on this machine,
 * launches AppActivity as the launcher would, lets the main (and game) thread run for
 * start.seconds (default 10) seconds, goes to the background and comes back, runs until a
 * full-screen ad shown then has closed (at most start.appopen.seconds, default 60), then closes it.
 * The Cocos stand-in sends in the script events given by cocos.script.events / cocos.script.file
 * and prints what script receives. Meanwhile this host does what Android and the user would: it
 * starts the activities the app asks for and pauses, stops and destroys those that finished, gives
 * every TextureView shown its surface and every video a decoder (AdScreenUser), tells each web view
 * its page has loaded and runs the ad creative's exposure script (Robolectric renders none), in the
 * ad screens and in AppActivity's own window (banners), and the user closes a full-screen ad a
 * second after its close button shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Game {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Set<WebView> loaded = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<View, Long> closeShown = new IdentityHashMap<>();
    private ActivityController<AppActivity> app;

    @Test
    public void run() throws Exception {
        BidServer bidServer = new BidServer().start(0);
        // Android installs the manifest's providers at process start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AdScreenUser.decodeVideos();
        app = Robolectric.buildActivity(AppActivity.class).setup();
        idle(Long.getLong("start.seconds", 10));
        // The user leaves the app and comes back to it, sees out an ad shown then, and closes it.
        app.pause().stop();
        idle(1);
        app.restart().start().resume();
        idle(2);
        for (long s = 2; adShown() && s < Long.getLong("start.appopen.seconds", 60); s++) {
            idle(1);
        }
        app.pause().stop().destroy();
        System.out.println("== bid server hits");
        bidServer.hits().forEach(System.out::println);
        bidServer.stop();
    }

    /** Runs the main looper in step with the clock, so network answers arrive as they would. */
    private void idle(long seconds) throws Exception {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> type =
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(type, started).setup());
            }
            screens.removeIf(AdScreenUser::ended);
            visit(app.get().getWindow().getDecorView(), false);
            List<View> windows = new ArrayList<>();
            for (ActivityController<? extends Activity> screen : screens) {
                windows.add(screen.get().getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
            for (View window : windows) {
                visit(window, true);
            }
        }
    }

    /** An ad's activity or dialog is open. */
    private boolean adShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return !screens.isEmpty() || dialog != null && dialog.isShowing();
    }

    /** Plays the device for the window's views; in an ad's window (adScreen) also the user who closes it. */
    private void visit(View view, boolean adScreen) {
        AdScreenUser.surface(view);
        if (view instanceof WebView && loaded.add((WebView) view)) {
            AdScreenUser.pageLoaded((WebView) view, ((WebView) view).getUrl());
        }
        if (adScreen && AdScreenUser.isCloseButton(view)) {
            // The user taps it a second after it shows.
            long now = SystemClock.uptimeMillis();
            if (now - closeShown.computeIfAbsent(view, v -> now) >= 1000) {
                System.out.println("user taps " + view.getResources().getResourceEntryName(view.getId()));
                view.performClick();
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visit(((ViewGroup) view).getChildAt(i), adScreen);
            }
        }
    }
}
