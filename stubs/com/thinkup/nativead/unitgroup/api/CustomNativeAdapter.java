// Stand-in for the mediation host's native adapter base (com.thinkup.nativead.unitgroup.api), which no
// registry serves. The ad itself comes back as a CustomNativeAd with the bid or the load.
package com.thinkup.nativead.unitgroup.api;

import com.thinkup.core.api.TUBaseAdAdapter;

public abstract class CustomNativeAdapter extends TUBaseAdAdapter {
}
