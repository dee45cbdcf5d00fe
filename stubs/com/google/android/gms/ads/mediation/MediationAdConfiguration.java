// Stand-in for the Google mobile-ads mediation API (com.google.android.gms.ads), which no registry serves:
// the members the AdMob adapter calls. The mediation host (an example or a test) drives it.
// What the host passes with one ad request: the context to load in and the server parameters.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
