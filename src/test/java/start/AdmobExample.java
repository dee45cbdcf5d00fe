package start;

import android.app.Activity;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.ads.adapter.admob.AdmobHost;
import com.alsatro.sdk.ads.adapter.max.AdUser;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AdMob adapter as its mediation host drives it: starts the local bid server, creates
 * AdmobNetworkAdapter by class name, initializes it, reads its versions, loads a banner, an
 * interstitial and a rewarded ad (slots from admob.banner / admob.interstitial / admob.rewarded,
 * default the bid server's demo slots), shows each (the user sees, taps and closes the banner, and
 * watches each full-screen ad to its end and closes it) and prints every callback; last, a load
 * without "parameter" fails. Run: mvn -o test -Dtest=start.AdmobExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobExample {

    @Test
    public void run() throws Exception {
        BidServer server = new BidServer().start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Adapter adapter = AdmobHost.create();
        new AdmobHost("init").initialize(adapter, activity);
        System.out.println("[version] adapter " + adapter.getVersionInfo() + ", sdk " + adapter.getSDKVersionInfo());

        AdmobHost banner = new AdmobHost("banner");
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity,
            AdmobHost.parameter(System.getProperty("admob.banner", "demo_banner"))), banner.load());
        AdUser.until(() -> !banner.events.isEmpty());
        if (banner.ad != null) {
            AdUser.seeTapAndCloseBanner(activity, ((MediationBannerAd) banner.ad).getView());
        }

        AdmobHost interstitial = new AdmobHost("interstitial");
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity,
            AdmobHost.parameter(System.getProperty("admob.interstitial", "demo_interstitial"))), interstitial.load());
        AdUser.until(() -> !interstitial.events.isEmpty());
        if (interstitial.ad != null) {
            ((MediationInterstitialAd) interstitial.ad).showAd(activity);
            AdUser.watchAndClose(activity);
        }

        AdmobHost rewarded = new AdmobHost("rewarded");
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity,
            AdmobHost.parameter(System.getProperty("admob.rewarded", "demo_reward_image"))), rewarded.load());
        AdUser.until(() -> !rewarded.events.isEmpty());
        if (rewarded.ad != null) {
            ((MediationRewardedAd) rewarded.ad).showAd(activity);
            AdUser.watchAndClose(activity);
        }

        AdmobHost noParameter = new AdmobHost("no parameter");
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, AdmobHost.parameter(null)), noParameter.load());
        server.stop();
    }
}
