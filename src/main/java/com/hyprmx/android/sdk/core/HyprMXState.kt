package com.hyprmx.android.sdk.core

enum class HyprMXState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZATION_COMPLETE,
    INITIALIZATION_FAILED
}
