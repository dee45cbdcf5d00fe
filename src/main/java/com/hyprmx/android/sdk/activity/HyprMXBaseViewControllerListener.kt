package com.hyprmx.android.sdk.activity

/**
 * Implemented by the activity that hosts a full-screen view controller.
 */
interface HyprMXBaseViewControllerListener
