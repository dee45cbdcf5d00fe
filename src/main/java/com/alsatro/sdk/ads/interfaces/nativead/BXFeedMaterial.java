/*
 * The material of a native feed ad that the host lays out itself.
 */
package com.alsatro.sdk.ads.interfaces.nativead;

public interface BXFeedMaterial {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getAdLogoUrl();

    String getAdSource();

    String getAdWords();

    int getAdActionType();

    int getMaterialType();
}
