/*
 * Smoke test that runs AppActivity through Robolectric's full setup (create, start, resume,
 * visible) and checks that the activity does not finish itself and that its content root view
 * exists.
 */
package com.cocos.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsAndShowsItsContent() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(android.R.id.content));
    }
}
