/* Stand-in for the open measurement SDK (partner build): kinds of user interaction. */
package com.iab.omid.library.bluexadai.adsession.media;

public enum InteractionType {
    CLICK
}
