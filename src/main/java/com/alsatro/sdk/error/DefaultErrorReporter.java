/*
 * Turns an AdError into its BxError form, logs the failure, and hands the result to the caller's
 * callback. Any exception raised while doing this is logged and swallowed, so handleError does not
 * throw an Exception.
 */
package com.alsatro.sdk.error;

import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.util.ExceptionLogger;

public class DefaultErrorReporter implements ErrorReporter {
    
    public static final String TAG = "UnifiedErrorHandler";

    @Override
    public <T> void handleError(
            AdError error,
            AdLoadRequest request,
            ErrorCallback<T> callback
    ) {
        // A null error is logged and the method returns without invoking the callback.
        if (error == null) {
            SdkLogger.debug(TAG + " handleError: error为空，跳过处理");
            return;
        }

        try {
            BxError bxError = convertError(error);
            
            // Logging needs both the request and its options, but the callback below runs either
            // way.
            if (request != null && request.getOptions() != null) {
                String message;
                if (request.getOptions().isCacheRequest()) {
                    message = TAG + " 缓存广告请求失败: " + error.getErrorMessage();
                } else {
                    message = TAG + " 广告请求失败: " + error.getErrorMessage();
                }
                SdkLogger.debug(message);
            }

            if (callback != null) {
                callback.onError((T) bxError);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder(TAG + " handleError异常: "));
        }
    }

    @Override
    public BxError convertError(AdError error) {
        if (error == null) {
            return null;
        }
        
        try {
            return error.toBxError();
        } catch (Exception e) {
            SdkLogger.debug(TAG + " convertError异常: " + e.getMessage());
            // Falls back to code -1 and puts the conversion failure's message into the new error.
            return AdError.create(-1, "错误转换失败: " + e.getMessage()).toBxError();
        }
    }
}
