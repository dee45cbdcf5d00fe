/*
 * The SDK's public error codes.
 */
package com.alsatro.sdk.common.error;

/**
 * Codes run from 1001 to 1010. AdError.create with a code from here uses getCode and falls back to
 * getMessage only when the given message is null.
 */
public enum BxErrorCode {
    AD_LOAD_FAILED(1001, "广告加载失败"),
    AD_SHOW_FAILED(1002, "广告展示失败"),
    AD_NOT_READY(1003, "广告未就绪"),
    REQUEST_FAILED(1004, "广告请求失败"),
    RESOURCE_RENDER_FAILED(1005, "资源渲染失败"),
    PARAM_MISSING(1006, "参数缺失"),
    VIDEO_PLAY_FAILED(1007, "视频播放失败"),
    NETWORK_ERROR(1008, "网络错误"),
    NO_FILL(1009, "无广告填充"),
    AD_EXPIRED(1010, "广告已过期");

    private final int code;
    private final String message;

    BxErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
