/*
 * Holds the analytics keys and secrets, the version label, the AppLovin and Amazon ad unit ids,
 * and the banner scale as public, mutable strings that other classes read directly. Referrer uses
 * the singularKey field as its switch: it does its setup and revenue reporting only when that
 * string is non-empty. Empty strings here therefore leave the matching feature off wherever a
 * reader tests for emptiness.
 */
package com.cocos.game;

final public class GameConfig {
    public  String singularKey =    "YOUR_SINGULAR_KEY";
    public String singularSecret =    "YOUR_SINGULAR_SECRET";
    public String gameAnalyticsKey =    "YOUR_GAMEANALYTICS_KEY";
    public String gameAnalyticsSecret =    "YOUR_GAMEANALYTICS_SECRET";

    public String gameVersion =    "android 1.0.0";

    public String interstitialId =    "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String rewardedId =    "YOUR_REWARDED_AD_UNIT_ID";
    public String banner1Id =    "YOUR_BANNER1_AD_UNIT_ID";
    public String banner2Id =    "YOUR_BANNER2_AD_UNIT_ID";
    public String banner3Id =    "";
    public String banner4Id =    "";
    public String bannerScale =    "";

    public String appOpen =    "";

    public String amazonAppID = "";
    public String amazonInterstitialAdUnitID = "";
    public String amazonRewardedAdUnitID = "";
    public String amazonBannerAdUnitID = "";
    public String amazonBannerAdUnitID2 = "";
    public String amazonBannerAdUnitID3 = "";
    public String amazonBannerAdUnitID4 = "";
}
