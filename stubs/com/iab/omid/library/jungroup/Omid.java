// Stand-in for the open-measurement library's entry: activation records that the library is on for
// the app (a real library loads its service script; here there is none).
package com.iab.omid.library.jungroup;

import android.content.Context;
import android.util.Log;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
        Log.d("Omid", "activated for " + context.getPackageName());
    }

    public static boolean isActive() {
        return active;
    }
}
