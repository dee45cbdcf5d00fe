// Stand-in for the mediation host's native ad event callback (com.secmtp.sdk.nativead.unitgroup.api), which
// no registry serves.
package com.secmtp.sdk.nativead.unitgroup.api;

public interface CustomNativeEventListener {
    void onAdImpressed();

    void onAdClicked();
}
