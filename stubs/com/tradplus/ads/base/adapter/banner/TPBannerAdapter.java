// Stand-in for the TradPlus mediation host's banner adapter base (com.tradplus.ads.base.adapter.banner),
// which no registry serves.
package com.tradplus.ads.base.adapter.banner;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPBannerAdapter extends TPBaseAdapter {
}
