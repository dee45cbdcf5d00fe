package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The program's start under Robolectric: launches AppActivity as the launcher would, lets the main
 * (and game) thread run for start.seconds (default 10) seconds, goes to the background and comes
 * back, then closes it. The Cocos stand-in
 * sends in the script events given by cocos.script.events / cocos.script.file and prints what
 * script receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Game {

    @Test
    public void run() {
        // Android installs the manifest's providers at process start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        idle(Long.getLong("start.seconds", 10));
        // The user leaves the app and comes back to it, then closes it.
        app.pause().stop();
        idle(1);
        app.restart().start().resume();
        idle(2);
        app.pause().stop().destroy();
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
