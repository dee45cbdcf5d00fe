// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
package com.applovin.sdk;

import java.util.Locale;

/** The configuration MAX's server hands out; its country is the setting applovin.country, else the locale's. */
public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return System.getProperty("applovin.country", Locale.getDefault().getCountry());
    }
}
