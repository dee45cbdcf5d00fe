// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
    String getAdUnitId();
    MaxAdFormat getFormat();
    String getPlacement();
    String getCreativeId();
    double getRevenue();
}
