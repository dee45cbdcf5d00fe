// Stand-in for the open-measurement library's entry: activation is logged (a real library loads its
// service script; here there is none).
package com.iab.omid.library.jungroup;

import android.content.Context;
import android.util.Log;

public final class Omid {
    public static void activate(Context context) {
        Log.d("Omid", "activated for " + context.getPackageName());
    }
}
