// Stand-in for SafeDK's touch reporting (injected instrumentation, not a served library): it logs the touch
// with the tag of the SDK it is attributed to.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.d("SafeDK", sdkPackage + " touch " + MotionEvent.actionToString(event.getActionMasked()));
    }
}
