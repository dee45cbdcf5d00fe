/* Stand-in for the open measurement SDK (partner build): activation state only. */
package com.iab.omid.library.bluexadai;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        active = context != null;
    }

    public static boolean isActive() {
        return active;
    }
}
