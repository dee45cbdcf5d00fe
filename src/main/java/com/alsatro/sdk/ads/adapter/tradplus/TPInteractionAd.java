/*
 * Connects BlueX interstitial ads to TradPlus client-side bidding. getC2SBidding requests a BlueX
 * interstitial and waits for render success, not load success. On render success it reports the
 * ad's bid price as "ecpm" and marks the bid ready. Errors become AdError values passed through
 * failBidding. loadCustomAd attaches a listener that forwards show, click, close and video events
 * to TradPlus's show listener. showAd later confirms the winning price and displays the ad in the
 * current TradPlus activity. clean destroys the ad, and onAdClose calls it.
 */
package com.alsatro.sdk.ads.adapter.tradplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.ads.config.InternalAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.logging.ErrorReporter;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.support.ViewVisibility;
import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.HashMap;
import java.util.Map;

import com.alsatro.sdk.callbacks.InteractionErrorDispatcher;

/**
 * TradPlus 插屏广告 C2S 竞价适配器：
 * getC2SBidding 发起竞价请求，setLossNotifications 处理竞价失败通知，
 * 竞价成功后由 loadCustomAd 回调广告加载结果，showAd 展示广告。
 */
public class TPInteractionAd extends TPInterstitialAdapter {

  public final String logPrefix = "TradPlus插屏广告->";
  public BXTemplateAd templateAd;
  public OnC2STokenListener bidTokenListener;
  public String placementId;
  public boolean bidReady;

  @Override
  public void getC2SBidding(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras, OnC2STokenListener listener) {
    this.bidTokenListener = listener;
    try {
      Log.i("BX_SDK_ADS", logPrefix + "发起bidding竞价请求,serverExtra =" + (serverExtras == null ? "" : serverExtras.toString()) + " ,\nlocalExtra = " + (localExtras == null ? "" : localExtras.toString()));
      if (serverExtras != null && serverExtras.containsKey("placementId")) {
        this.placementId = serverExtras.get("placementId");
        Log.i("BX_SDK_ADS", logPrefix + "codeId: " + placementId);
        DMSdkManager.getInstance().initSdk(context, localExtras);
        InternalAdConfig config = InternalAdConfig.create(placementId, "tradplus");
        BlueXSdk.getInstance().loadInteractionAd(context, config,
                new BXInteractionAdListener() {
                  // Loading alone reports nothing; the bid is answered only once rendering
                  // succeeds.
                  @Override
                  public void onLoadSuccess(BXTemplateAd ad) {

                  }

                  @Override
                  public void onLoadFailed(BxError error) {
                    InteractionErrorDispatcher.dispatchLoadFailed(this, error);
                  }

                  @Override
                  public void onLoadFailed(int code, String error) {
                    // Numeric load errors are turned into an AdError from their code, so TradPlus
                    // receives that code and message.
                    failBidding(AdError.create(code, error));
                  }

                  @Override
                  public void onRenderSuccess(BXTemplateAd ad) {
                    // The ad is kept before the listener check, but bidReady becomes true only
                    // after the price has been reported.
                    setTemplateAd(ad);
                    if (getBidTokenListener() != null) {
                      Map<String, Object> result = new HashMap<>();
                      result.put("ecpm", ad.getBidPrice());
                      getBidTokenListener().onC2SBiddingResult(result);
                      setBidReady(true);
                    }
                  }

                  @Override
                  public void onRenderFailed(BxError error) {
                    InteractionErrorDispatcher.dispatchRenderFailed(this, error);
                  }

                  @Override
                  public void onRenderFailed(int code, String error) {
                    failBidding(AdError.create(code, error));
                  }
                });
      } else {
        // A missing placement id is reported as PARAM_MISSING, distinct from the REQUEST_FAILED
        // used for exceptions below.
        failBidding(AdError.create(BxErrorCode.PARAM_MISSING, "服务端配置为空,无法获取广告位Id"));
      }
    } catch (Throwable e) {
      failBidding(AdError.create(BxErrorCode.REQUEST_FAILED, "广告请求异常 : " + e.getMessage()).withCause(e));
    }
  }

  @Override
  public void setLossNotifications(String price, String reason, String adSourceId) {
    super.setLossNotifications(price, reason, adSourceId);
    try {
      if (templateAd != null && !TextUtils.isEmpty(price)) {
        //竞争失败时传入具体失败信息(失败方)
        templateAd.biddingFailed(Double.valueOf(price), 0);
      }
    } catch (Throwable e) {
      ErrorReporter.report(logPrefix + "竞价失败回调处理异常: ", e);
    }

  }

  @Override
  public void showAd() {
    try {
      Activity act = GlobalTradPlus.getInstance().getActivity();
      // With no ad or a finished activity, nothing is shown and no show listener is called.
      if (templateAd != null && ViewVisibility.isActivityValid(act)) {
        // The win is confirmed at show time with the price from getC2sprice, not with the ad's own
        // bid price.
        double bidPrice = getC2sprice();
        SdkLogger.debug(logPrefix + "竞价成功的报价: " + bidPrice + " 美元");
        templateAd.biddingSuccess(bidPrice);
        templateAd.showInteractionAd(act);
      }
    } catch (Throwable e) {
      // Exceptions during show reach TradPlus as a video error with the AD_SHOW_FAILED code and
      // the exception message.
      if (mShowListener != null) {
        TPError tpError = new TPError("Didn't find valid adv.Show Failed");
        AdError error = AdError.create(BxErrorCode.AD_SHOW_FAILED, "曝光异常: " + e.getMessage()).withCause(e);
        tpError.setErrorCode(String.valueOf(error.getErrorCode()));
        tpError.setErrorMessage(error.getErrorMessage());
        mShowListener.onAdVideoError(tpError);
      }
    }
  }

  @Override
  public boolean isReady() {
    // Becomes false once clean has cleared templateAd, which happens on close.
    return templateAd != null && templateAd.isReady();
  }

  @Override
  public void loadCustomAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    // Without a ready bid, a kept ad and a load listener, no listener is attached and TradPlus is
    // not told the load finished.
    if (bidReady && templateAd != null && mLoadAdapterListener!=null) {
      templateAd.setInteractionAdListener(new BXTemplateAd.InteractionAdListener() {
        @Override
        public void onAdShow() {
          if (mShowListener != null) {
            mShowListener.onAdShown();
          }
        }

        @Override
        public void onAdClose() {
          // clean runs before onAdClosed, so the ad is already destroyed and isReady is false when
          // TradPlus handles the close.
          clean();
          if (mShowListener != null) {
            mShowListener.onAdClosed();
          }
        }

        @Override
        public void onAdClick() {
          if (mShowListener != null) {
            mShowListener.onAdClicked();
          }
        }

        @Override
        public void onVideoError() {
          // A video error only clears bidReady; the ad is kept until clean is called.
          setBidReady(false);
          if (mShowListener != null) {
            TPError tpError = new TPError("Didn't find valid adv.Show Failed");
            AdError error = AdError.create(BxErrorCode.VIDEO_PLAY_FAILED, "播放失败");
            tpError.setErrorCode(String.valueOf(error.getErrorCode()));
            tpError.setErrorMessage(error.getErrorMessage());
            mShowListener.onAdVideoError(tpError);
          }
        }

        @Override
        public void onAdVideoStart() {
          if (mShowListener != null) {
            mShowListener.onAdVideoStart();
          }
        }

        @Override
        public void onAdVideoEnd() {
          if (mShowListener != null) {
            mShowListener.onAdVideoEnd();
          }
        }
      });
      // Passes null as the loaded object; display goes through showAd and the kept templateAd
      // instead.
      mLoadAdapterListener.loadAdapterLoaded(null);
    }
  }

  private void setTemplateAd(BXTemplateAd ad) {
    this.templateAd = ad;
  }

  private void setBidReady(boolean ready) {
    this.bidReady = ready;
  }

  private OnC2STokenListener getBidTokenListener() {
    return bidTokenListener;
  }

  /**
   * Logs the message and forwards the AdError's code and message when a bid listener exists.
   */
  public final void failBidding(AdError error) {
    Log.e("BX_SDK_ADS", logPrefix + error.getErrorMessage());
    if (null != getBidTokenListener()) {
      getBidTokenListener().onC2SBiddingFailed(String.valueOf(error.getErrorCode()), error.getErrorMessage());
    }
  }

  @Override
  public void clean() {
    // Shared by the close callback and TradPlus cleanup; calling it twice is harmless because
    // templateAd is nulled after destroy.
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
