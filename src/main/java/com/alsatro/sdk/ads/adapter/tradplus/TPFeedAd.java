/*
 * Connects BlueX feed native ads to TradPlus client-side bidding. getC2SBidding reads the
 * placement id and an optional close-click flag, then requests a BlueX feed ad. When the ad
 * arrives, it reports the ad's bid price as "ecpm" and keeps the ad in nativeAd. loadCustomAd then
 * hands TradPlus a TPNativeAd wrapper once bidReady is set. setLossNotifications sends a losing
 * price back to the ad, and clean destroys it.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.SdkLogger;
import com.tradplus.ads.base.adapter.nativead.TPNativeAdapter;

import java.util.HashMap;
import java.util.Map;

import com.alsatro.sdk.callbacks.FeedFailureNotifier;

/**
 * TradPlus 信息流广告 C2S 竞价适配器：
 * getC2SBidding 发起竞价请求，setLossNotifications 处理竞价失败通知，
 * 竞价成功后由 loadCustomAd 回调广告加载结果。
 */
public class TPFeedAd extends TPNativeAdapter {

  public final String logPrefix = "TradPlus信息流->";
  public OnC2STokenListener bidTokenListener;
  public BXNativeAd nativeAd;
  public boolean bidReady;
  public String placementId;
  /**
   * Defaults to false and is only replaced when localExtras carries "bx_close_native_view_click";
   * it is copied into the BlueX ad config.
   */
  public boolean closeNativeViewClick = false;

  @Override
  public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, OnC2STokenListener onC2STokenListener) {
    this.bidTokenListener = onC2STokenListener;
    try {
      Log.i("BX_SDK_ADS", logPrefix + "发起bidding竞价请求,serverExtra =" + (serverExtras == null ? "" : serverExtras.toString()) + " ,\nlocalExtra = " + (localExtras == null ? "" : localExtras.toString()));
      if (serverExtras != null && serverExtras.containsKey("placementId")) {
        this.placementId = serverExtras.get("placementId");
        if (localExtras != null && localExtras.containsKey("bx_close_native_view_click")) {
          // A value that is not a Boolean throws ClassCastException, and a null value fails on
          // unboxing; both are caught below and end the bid through failBidding.
          closeNativeViewClick = (boolean) localExtras.get("bx_close_native_view_click");
        }
        Log.i("BX_SDK_ADS", logPrefix + "codeId = " + placementId);
        DMSdkManager.getInstance().initSdk(context, localExtras);
        BXAdConfig config = InternalAdConfig.create(placementId, "tradplus");
        config.setCloseNativeViewClick(closeNativeViewClick);
        BlueXSdk.getInstance().loadFeedNativeAd(context, config, new BXNativeAdListener() {
          @Override
          public void onFailed(BxError error) {
            FeedFailureNotifier.notifyFailed(this, error);
          }

          @Override
          public void onFailed(int code, String error) {
            if (null != getBidTokenListener()) {
              getBidTokenListener().onC2SBiddingFailed(code + "", error);
            }
          }

          @Override
          public void onSuccess(BXNativeAd ad) {
            // The ad is stored even without a listener, but bidReady is only set after the price
            // is reported, so loadCustomAd requires a reported bid.
            setNativeAd(ad);
            if (getBidTokenListener() != null) {
              Map<String, Object> result = new HashMap<>();
              // No biddingSuccess call is made here; the native ad confirms its win when shown.
              result.put("ecpm", ad.getBidPrice());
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
      // Empty prices are skipped; a non-numeric price throws, and the catch reports it rather than
      // letting it reach TradPlus.
      if (nativeAd != null && !TextUtils.isEmpty(price)) {
        //竞争失败时传入具体失败信息(失败方)
        nativeAd.biddingFailed(Double.valueOf(price), 0);
      }
    } catch (Throwable e) {
      ErrorReporter.report(logPrefix + "竞价失败回调处理异常: ", e);
    }

  }

  @Override
  public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    // If the bid is not ready, the ad is missing or no load listener is set, the call returns
    // without notifying TradPlus.
    if (bidReady && nativeAd != null && mLoadAdapterListener != null) {
      SdkLogger.debug(logPrefix + "竞价完成,回调请求成功");
      mLoadAdapterListener.loadAdapterLoaded(new TPNativeAd(context, nativeAd));
    }
  }

  private void setNativeAd(BXNativeAd ad) {
    nativeAd = ad;
  }

  private void setBidReady(boolean isReady) {
    bidReady = isReady;
  }

  private OnC2STokenListener getBidTokenListener() {
    return bidTokenListener;
  }

  /**
   * Always logs; TradPlus hears of the failure with the REQUEST_FAILED code only when a bid
   * listener was given.
   */
  public final void failBidding(String msg) {
    Log.e("BX_SDK_ADS", logPrefix + msg);
    if (null != getBidTokenListener()) {
      getBidTokenListener().onC2SBiddingFailed(String.valueOf(BxErrorCode.REQUEST_FAILED.getCode()), msg);
    }
  }

  @Override
  public void clean() {
    // After clean, nativeAd is null, so later loss notices and loadCustomAd calls do nothing until
    // a new bid succeeds.
    setBidReady(false);
    if (nativeAd != null) {
      nativeAd.destroy();
      nativeAd = null;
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
