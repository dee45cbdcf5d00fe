package com.alsatro.sdk.callback;

/**
 * Answer to an H5 exposure registered in AdDisplayCallbackRegistry: the creative confirmed it was
 * shown, or no confirmation came in time.
 */
public interface ExposureCallback {
    void onExposed();

    void onTimeout();
}
