// Stand-in for the mediation host's native adapter base (com.secmtp.sdk.nativead.unitgroup.api), which no
// registry serves. The ad itself comes back as a CustomNativeAd with the bid or the load.
package com.secmtp.sdk.nativead.unitgroup.api;

import com.secmtp.sdk.core.api.ATBaseAdAdapter;

public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
