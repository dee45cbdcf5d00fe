/*
 * Relays the host's bidding win and loss notices to a BXTemplateAd, logging each one under the prefix
 * of the adapter that created it (banner, interstitial, rewarded or splash). A loss passes the
 * losing price to biddingFailed with a fixed second argument of 0, a win passes the price to
 * biddingSuccess. Display notices do nothing, and prices are always declared in USD.
 */
package com.alsatro.sdk.ads.adapter.topon;

import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.support.SdkLogger;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingNotice;

import java.util.Map;

public class BiddingNoticeTemplate implements TUBiddingNotice {

    public BXTemplateAd templateAd;
    public String logPrefix;

    public BiddingNoticeTemplate(BXTemplateAd templateAd, String logTag) {
        this.templateAd = templateAd;
        this.logPrefix = logTag;
    }

    @Override
    public void notifyBidDisplay(boolean isWinner, double displayPrice) {

    }

    @Override
    public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> extra) {
        SdkLogger.debug(logPrefix + "收到竞价失败通知,价格 : " + winPrice);
        if (templateAd != null) {
            templateAd.biddingFailed(winPrice, 0);
        }
    }

    @Override
    public void notifyBidWin(double price, double secondPrice, Map<String, Object> extra) {
        SdkLogger.debug(logPrefix + "收到竞价成功通知,价格 : " + price);
        if (templateAd != null) {
            templateAd.biddingSuccess(price);
        }
    }

    @Override
    public TUAdConst.CURRENCY getNoticePriceCurrency() {
        return TUAdConst.CURRENCY.USD;
    }
}
