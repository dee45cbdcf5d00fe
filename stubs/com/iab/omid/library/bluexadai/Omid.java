/* Stand-in for the open measurement SDK (partner build): activation, which needs nothing here. */
package com.iab.omid.library.bluexadai;

import android.content.Context;

public final class Omid {
    private Omid() {
    }

    public static void activate(Context context) {
    }
}
