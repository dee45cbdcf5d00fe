/*
 * Relays TopOn's bidding win and loss notices to a BXTemplateAd in the same way the native notice
 * does for feed ads, logging each one under a prefix chosen by the creator. The banner adapter
 * passes its own tag here, so notices appear under the banner log prefix. Display notices do
 * nothing, and prices are always declared in USD.
 */
package com.alsatro.sdk.ads.adapter.anythink;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.secmtp.sdk.core.api.ATAdConst;
import com.secmtp.sdk.core.api.ATBiddingNotice;

import java.util.Map;

public class ATBiddingNoticeTemplate implements ATBiddingNotice {

    public BXTemplateAd templateAd;
    /**
     * Prepended verbatim to both log lines; a null prefix prints as "null".
     */
    public String logPrefix;

    public ATBiddingNoticeTemplate(BXTemplateAd templateAd, String logTag) {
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
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        return ATAdConst.CURRENCY.USD;
    }

}
