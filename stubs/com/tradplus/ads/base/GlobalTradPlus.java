// Stand-in for the TradPlus mediation host's global state (com.tradplus.ads.base), which no registry
// serves. It holds the activity the host shows full-screen ads in; the host (an example or a test) sets it.
package com.tradplus.ads.base;

import android.app.Activity;

public class GlobalTradPlus {
    private static final GlobalTradPlus INSTANCE = new GlobalTradPlus();
    private Activity activity;

    public static GlobalTradPlus getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
