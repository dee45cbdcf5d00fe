// Stand-in for the Cocos engine's Java library (com.cocos.lib), which is not served by any registry.
// The game thread is played by the main looper.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    private static final Handler GAME_THREAD = new Handler(Looper.getMainLooper());

    public static void runOnGameThread(Runnable runnable) {
        GAME_THREAD.post(runnable);
    }
}
