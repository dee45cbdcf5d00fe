// Stand-in for the TradPlus mediation host's native adapter base (com.tradplus.ads.base.adapter.nativead),
// which no registry serves.
package com.tradplus.ads.base.adapter.nativead;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPNativeAdapter extends TPBaseAdapter {
}
