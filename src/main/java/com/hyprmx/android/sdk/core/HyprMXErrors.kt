package com.hyprmx.android.sdk.core

enum class HyprMXErrors {
    PLACEMENT_DOES_NOT_EXIST,
    DISPLAY_ERROR
}
