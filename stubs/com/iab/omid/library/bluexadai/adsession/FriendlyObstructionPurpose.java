/* Stand-in for the open measurement SDK (partner build): why a view may cover the ad. */
package com.iab.omid.library.bluexadai.adsession;

public enum FriendlyObstructionPurpose {
    CLOSE_AD,
    OTHER
}
