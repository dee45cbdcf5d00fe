package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The program's start under Robolectric: launches AppActivity as the launcher would, lets the main
 * (and game) thread run for start.seconds (default 10) seconds, then closes it. The Cocos stand-in
 * sends in the script events given by cocos.script.events / cocos.script.file and prints what
 * script receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Game {

    @Test
    public void run() {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 10)));
        app.pause().stop().destroy();
    }
}
