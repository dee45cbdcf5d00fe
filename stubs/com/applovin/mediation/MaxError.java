// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): the members the game and the MAX adapter call.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
