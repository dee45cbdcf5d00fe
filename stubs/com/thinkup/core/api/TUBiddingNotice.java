// Stand-in for the mediation host's bid notice (com.thinkup.core.api), which no registry serves. The
// host tells the bidder through it whether its bid was shown, lost or won.
package com.thinkup.core.api;

import java.util.Map;

public interface TUBiddingNotice {
    void notifyBidDisplay(boolean isWinner, double displayPrice);

    void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> extra);

    void notifyBidWin(double price, double secondPrice, Map<String, Object> extra);

    TUAdConst.CURRENCY getNoticePriceCurrency();
}
