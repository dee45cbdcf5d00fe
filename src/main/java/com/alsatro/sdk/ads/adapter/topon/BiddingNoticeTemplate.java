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
    public void notifyBidDisplay(boolean b, double v) {

    }

    @Override
    public void notifyBidLoss(String s, double v, Map<String, Object> map) {
        SdkLogger.debug(logPrefix + "收到竞价失败通知,价格 : " + v);
        if (templateAd != null) {
            templateAd.biddingFailed(v, 0);
        }
    }

    @Override
    public void notifyBidWin(double v, double v1, Map<String, Object> map) {
        SdkLogger.debug(logPrefix + "收到竞价成功通知,价格 : " + v);
        if (templateAd != null) {
            templateAd.biddingSuccess(v);
        }
    }

    @Override
    public TUAdConst.CURRENCY getNoticePriceCurrency() {
        return TUAdConst.CURRENCY.USD;
    }
}
