// Stand-in for the mediation host's native ad event callback (com.thinkup.nativead.unitgroup.api), which
// no registry serves.
package com.thinkup.nativead.unitgroup.api;

public interface CustomNativeEventListener {
    void onAdImpressed();

    void onAdClicked();
}
