package com.hyprmx.android.sdk.core

/**
 * Outcome of an initialize call; message tells why it failed.
 */
data class InitResult(val isSuccess: Boolean, val message: String? = null)
