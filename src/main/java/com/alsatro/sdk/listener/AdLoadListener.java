package com.alsatro.sdk.listener;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.error.AdError;

import java.util.List;

/**
 * Result of reading a bid's adm: a non-VAST adm is ready at once (onReady); a VAST document gives
 * all its InLine ads (onListLoaded) and then the first one (onInLineLoaded); onFailed otherwise.
 */
public interface AdLoadListener {
    void onListLoaded(List<VAST.Ad.InLine> vastList);

    void onFailed(AdError error);

    void onReady();

    void onInLineLoaded(VAST.Ad.InLine inLine);
}
