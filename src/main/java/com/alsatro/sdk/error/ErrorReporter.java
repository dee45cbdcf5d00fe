package com.alsatro.sdk.error;

import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;

/** Turns a load failure into the public error and hands it to the caller. */
public interface ErrorReporter {
    <T> void handleError(AdError error, AdLoadRequest request, ErrorCallback<T> callback);

    BxError convertError(AdError error);

    interface ErrorCallback<T> {
        void onError(T error);
    }
}
