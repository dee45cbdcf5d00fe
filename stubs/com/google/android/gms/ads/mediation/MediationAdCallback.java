// Stand-in for the Google mobile-ads mediation API (com.google.android.gms.ads), which no registry serves:
// the members the AdMob adapter calls. The mediation host (an example or a test) drives it.
// The events every loaded ad reports to the host.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
