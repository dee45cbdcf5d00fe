/*
 * The four ad formats that a load request and its stats record carry.
 */
package com.alsatro.sdk.request;

public enum AdType {
    BANNER,
    REWARD_VIDEO,
    NATIVE,
    INTERACTION
}
