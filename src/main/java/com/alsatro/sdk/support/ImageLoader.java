/*
 * Puts images into an ImageView. The spinner and resource images are set directly. Network images
 * and first video frames go through decode: it runs a bitmap source on the SDK executor, then
 * posts to the main handler either the bitmap plus onSuccess or onFailed with the error text.
 * preload runs the same download but keeps no result.
 */
package com.alsatro.sdk.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.common.core.PlatformSdk;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 图片加载：加载动画、网络图片、资源图片与视频第一帧。网络与解码在后台线程，结果在主线程设置。
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * 加载结果回调（主线程）
     */
    public interface ImageLoadCallback {
        /**
         * decode ignores the boolean results of both callback methods.
         */
        boolean onSuccess();

        boolean onFailed(String error);
    }

    /** 在 ImageView 上显示旋转的加载动画 */
    public static void loadLoadingAnimation(Context context, ImageView imageView) {
        if (imageView == null) return;
        imageView.setImageResource(R.drawable.bx_ads_loading);
        // The 0.5 relative pivots turn the view about its centre, one full turn per 1000 ms at
        // constant speed, until the animation is cleared.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        if (imageView != null) imageView.setImageResource(resId);
    }

    /** 加载网络图片 */
    public static void load(Context context, String url, ImageView imageView, ImageLoadCallback callback) {
        decode(imageView, callback, () -> download(url));
    }

    /** 预先下载，结果丢弃（走 HTTP 缓存） */
    public static void preload(Context context, String url) {
        PlatformSdk.getExecutor().execute(() -> {
            try {
                // A failed preload only logs a warning; there is no callback to report to.
                download(url);
            } catch (Throwable e) {
                SdkLogger.warn("ImageLoader->预加载失败: " + e);
            }
        });
    }

    /** 本地视频第一帧 */
    public static void loadLocalVideoFrame(Context context, File file, ImageView imageView, ImageLoadCallback callback) {
        decode(imageView, callback, () -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                // The release in finally frees the retriever even when setDataSource or frame
                // extraction throws.
                return retriever.getFrameAtTime(0);
            } finally {
                retriever.release();
            }
        });
    }

    /** 网络视频第一帧 */
    public static void loadNetworkVideoFrame(Context context, String url, ImageView imageView, ImageLoadCallback callback) {
        decode(imageView, callback, () -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The overload with a header map is the one that reads a network URL; no headers
                // are sent.
                retriever.setDataSource(url, new HashMap<>());
                return retriever.getFrameAtTime(0);
            } finally {
                retriever.release();
            }
        });
    }

    private interface BitmapSource {
        Bitmap get() throws Exception;
    }

    private static void decode(ImageView imageView, ImageLoadCallback callback, BitmapSource source) {
        PlatformSdk.getExecutor().execute(() -> {
            Bitmap bitmap = null;
            String error = null;
            try {
                bitmap = source.get();
                // A null bitmap counts as a failure with its own message, for example when the
                // stream cannot be decoded.
                if (bitmap == null) error = "图片为空";
            } catch (Throwable e) {
                // Any throwable from the source becomes the failure text, so nothing escapes the
                // executor task.
                error = String.valueOf(e);
            }
            final Bitmap result = bitmap;
            final String failure = error;
            PlatformSdk.MainHandlerHolder.get().post(() -> {
                // With a null imageView, even a decoded bitmap ends in onFailed, and the message
                // is then null.
                if (result != null && imageView != null) {
                    imageView.setImageBitmap(result);
                    if (callback != null) callback.onSuccess();
                } else if (callback != null) {
                    callback.onFailed(failure);
                }
            });
        });
    }

    private static Bitmap download(String url) throws Exception {
        // A null or empty URL fails before any connection is made, and decode hands this
        // exception's text to onFailed.
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException("图片地址为空");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 s to connect and 15 s per read. BitmapFactory returns null for undecodable
        // data, and decode turns that null into a failure.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            conn.disconnect();
        }
    }
}
