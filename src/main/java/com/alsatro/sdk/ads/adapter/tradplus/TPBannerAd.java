/*
 * Connects BlueX banner ads to TradPlus client-side bidding. getC2SBidding requests a BlueX
 * banner. When the banner arrives, it reports the BlueX price to TradPlus as "ecpm" and keeps the
 * ad in templateAd. Later, loadCustomAd wraps the ad's template view in a TPBannerAdImpl and
 * relays show, click and close events. It does this only while bidReady is true.
 * setLossNotifications passes a losing price back to the kept ad, and clean destroys it and resets
 * the ready flag.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.logging.ErrorReporter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.adapter.banner.TPBannerAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

import com.alsatro.sdk.callbacks.BannerErrorDispatcher;

/**
 * TradPlus 横幅广告 C2S 竞价适配器：
 * getC2SBidding 发起竞价请求，setLossNotifications 处理竞价失败通知，
 * 竞价成功后由 loadCustomAd 回调广告加载结果。
 */
public class TPBannerAd extends TPBannerAdapter {

  /**
   * Prepended to every log line and error report message from this adapter.
   */
  public final String logPrefix = "TradPlus-Banner->";
  /**
   * Kept from getC2SBidding so the asynchronous BlueX callbacks can answer the same TradPlus bid
   * request.
   */
  public OnC2STokenListener bidTokenListener;
  /**
   * Set only by a successful bid; cleared by clean, after which loss notices and loadCustomAd do
   * nothing.
   */
  public BXTemplateAd templateAd;
  public boolean bidReady;
  public String placementId;

  @Override
  public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, OnC2STokenListener onC2STokenListener) {
    this.bidTokenListener = onC2STokenListener;
    try {
      Log.i("BX_SDK_ADS", logPrefix + "发起bidding竞价请求,serverExtra =" + (serverExtras == null ? "" : serverExtras.toString()) + " ,\nlocalExtra = " + (localExtras == null ? "" : localExtras.toString()));
      // A null map or a missing "placementId" key ends the bid through failBidding with the
      // REQUEST_FAILED code.
      if (serverExtras != null && serverExtras.containsKey("placementId")) {
        this.placementId = serverExtras.get("placementId");
        Log.i("BX_SDK_ADS", logPrefix + "codeId = " + placementId);
        DMSdkManager.getInstance().initSdk(context, localExtras);
        InternalAdConfig config = InternalAdConfig.create(placementId, "tradplus");
        BlueXSdk.getInstance().loadBannerAd(context, config, new BXBannerAdListener() {
          @Override
          public void onFailed(BxError error) {
            BannerErrorDispatcher.dispatch(this, error);
          }

          @Override
          public void onFailed(int code, String error) {
            // The numeric code is sent as text, so code 1001 becomes "1001".
            if (null != getBidTokenListener()) {
              getBidTokenListener().onC2SBiddingFailed(code + "", error);
            }
          }

          @Override
          public void onSuccess(BXTemplateAd bxtemplateAd) {
            // If the ad or listener is null, nothing is reported and bidReady stays false, so a
            // later loadCustomAd returns without calling the load listener.
            if (bxtemplateAd != null && getBidTokenListener() != null) {
              setTemplateAd(bxtemplateAd);
              double bidPrice = bxtemplateAd.getBidPrice();
              Map<String, Object> result = new HashMap<>();
              result.put("ecpm", bidPrice);
              getBidTokenListener().onC2SBiddingResult(result);
              setBidReady(true);
            }
          }
        });
      } else {
        failBidding("服务端配置为空,无法获取广告位Id");
      }
    } catch (Throwable e) {
      failBidding("广告请求异常 : " + e);
    }
  }

  @Override
  public void setLossNotifications(String price, String reason, String adSourceId) {
    super.setLossNotifications(price, reason, adSourceId);
    try {
      // An empty price is skipped; a non-numeric one such as "abc" throws NumberFormatException,
      // which is caught and reported instead of reaching TradPlus; "1.5" calls biddingFailed(1.5,
      // 0).
      if (templateAd != null && !TextUtils.isEmpty(price)) {
        //竞争失败时传入具体失败信息(失败方)
        templateAd.biddingFailed(Double.valueOf(price), 0);
      }
    } catch (Throwable e) {
      ErrorReporter.report(logPrefix + "竞价失败回调处理异常: ", e);
    }

  }

  @Override
  public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    // All three must hold: a finished bid, a TradPlus load listener and a kept ad; otherwise the
    // call is silently ignored.
    if (bidReady && mLoadAdapterListener != null && templateAd != null) {
      try {
        TPBannerAdImpl bannerAdImpl = new TPBannerAdImpl(null, templateAd.getTemplateView());
        templateAd.setTemplateAdListener(new BXTemplateAd.AdListener() {
          @Override
          public void onAdShow() {
            if (bannerAdImpl != null) {
              bannerAdImpl.adShown();
            }
          }

          @Override
          public void onAdClose() {
            // Closing resets bidReady, so loadCustomAd needs a new successful bid before it
            // reports a banner again.
            setBidReady(false);
            if (bannerAdImpl != null) {
              bannerAdImpl.adClosed();
            }
          }

          @Override
          public void onAdClick() {
            if (bannerAdImpl != null) {
              bannerAdImpl.adClicked();
            }
          }
        });
        // TradPlus loads only the bid that won its auction, so the win is confirmed here, at the
        // ad's own bid price.
        templateAd.biddingSuccess(templateAd.getBidPrice());
        mLoadAdapterListener.loadAdapterLoaded(bannerAdImpl);
      } catch (Throwable e) {
        // Any exception while wrapping or wiring the ad is reported and then sent to TradPlus as a
        // load failure with the REQUEST_FAILED code.
        ErrorReporter.report(logPrefix + "竞价完成,处理广告请求成功回调时出现异常 : ", e);
        if (mLoadAdapterListener != null) {
          TPError tpError = new TPError("Third-party network failed to provide an ad.");
          tpError.setErrorCode(String.valueOf(BxErrorCode.REQUEST_FAILED.getCode()));
          tpError.setErrorMessage("处理广告请求成功回调时出现异常 : " + e);
          mLoadAdapterListener.loadAdapterLoadFailed(tpError);
        }
      }

    }
  }

  private void setBidReady(boolean isReady) {
    bidReady = isReady;
  }

  private void setTemplateAd(BXTemplateAd bxtemplateAd) {
    templateAd = bxtemplateAd;
  }

  private OnC2STokenListener getBidTokenListener() {
    return bidTokenListener;
  }

  /**
   * Shared failure path: always logs, and notifies TradPlus with the REQUEST_FAILED code only when
   * a bid listener is set.
   */
  public final void failBidding(String msg) {
    Log.e("BX_SDK_ADS", logPrefix + msg);
    if (null != getBidTokenListener()) {
      getBidTokenListener().onC2SBiddingFailed(String.valueOf(BxErrorCode.REQUEST_FAILED.getCode()), msg);
    }
  }

  @Override
  public void clean() {
    // Resetting the flag before destroying keeps loadCustomAd from using a destroyed ad.
    setBidReady(false);
    if (templateAd != null) {
      templateAd.destroy();
      templateAd = null;
    }
  }

  @Override
  public String getNetworkName() {
    return "BlueX";
  }

  @Override
  public String getNetworkVersion() {
    return BlueXSdk.config().getSdkVersion();
  }
}
