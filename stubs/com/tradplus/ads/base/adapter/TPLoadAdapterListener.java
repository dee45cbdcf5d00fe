// Stand-in for the TradPlus mediation host's load listener that it hands to a custom adapter
// (com.tradplus.ads.base.adapter), which no registry serves.
package com.tradplus.ads.base.adapter;

import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.base.common.TPError;

public interface TPLoadAdapterListener {
    void loadAdapterLoaded(TPBaseAd ad);

    void loadAdapterLoadFailed(TPError error);
}
