package com.hyprmx.android.sdk.placement

/**
 * Placement types as the server names them (matched case-insensitively); INVALID for unknown names.
 */
enum class PlacementType {
    INTERSTITIAL,
    REWARDED,
    BANNER,
    INVALID
}
