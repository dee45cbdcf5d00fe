package com.alsatro.sdk.vast;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative;
import com.alsatro.sdk.ads.bean.VAST.Ad.InLine.Creatives.Creative.Linear;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.AdError;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.metrics.AdTracker;
import com.alsatro.sdk.support.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频素材加载：从 InLine 的 MediaFile 中选出视频地址，下载到缓存目录。
 * 已缓存时回调 onFileReady，下载完成时回调 onFileLoaded(file, true)，失败回调 onError；
 * 回调都在主线程。
 */
public class VastResourceLoader {
    private static final String CACHE_DIR = "bx_ads_video";

    private final Context context;
    private final String tag;
    private final VastLoadCallback callback;
    private final AdTracker tracker;

    public interface VastLoadCallback {
        void onFileReady(File localFile);

        void onPathLoaded(String path);

        void onFileLoaded(File localFile, boolean isFullyLoaded);

        void onError(String error);
    }

    public VastResourceLoader(Context context, VAST.Ad.InLine inLine, String tag, VastLoadCallback callback, AdTracker tracker) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.tag = tag;
        this.callback = callback;
        this.tracker = tracker;
        String url = getVideoUrl(inLine);
        if (TextUtils.isEmpty(url)) {
            fail("视频素材地址为空");
            return;
        }
        File file = getCacheFile(this.context, url);
        if (file.exists() && file.length() > 0) {
            SdkLogger.info(tag + "视频素材已缓存: " + file);
            post(() -> callback.onFileReady(file));
            return;
        }
        if (tracker != null) tracker.onRenderStart();
        PlatformSdk.getExecutor().execute(() -> download(url, file));
    }

    private void download(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                fail("视频素材下载失败, code = " + code);
                return;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(file)) {
                fail("视频素材保存失败");
                return;
            }
            SdkLogger.info(tag + "视频素材下载完成: " + file);
            post(() -> callback.onFileLoaded(file, true));
        } catch (Throwable e) {
            tmp.delete();
            fail("视频素材下载异常: " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void fail(String message) {
        SdkLogger.warn(tag + message);
        if (tracker != null) tracker.onRenderFail(AdError.create(BxErrorCode.RESOURCE_RENDER_FAILED, tag + message));
        post(() -> callback.onError(message));
    }

    private void post(Runnable r) {
        if (callback != null) PlatformSdk.MainHandlerHolder.get().post(r);
    }

    /**
     * InLine 中第一个线性创意的视频地址，优先 mp4
     */
    public static String getVideoUrl(VAST.Ad.InLine inLine) {
        Linear linear = getLinear(inLine);
        if (linear == null) return null;
        String first = null;
        for (Linear.MediaFile mf : linear.getMediaFileList()) {
            if (TextUtils.isEmpty(mf.url)) continue;
            if (mf.type != null && mf.type.contains("mp4")) return mf.url;
            if (first == null) first = mf.url;
        }
        return first;
    }

    public static Linear getLinear(VAST.Ad.InLine inLine) {
        if (inLine == null || inLine.getCreatives() == null) return null;
        for (Creative creative : inLine.getCreatives().getCreativeList()) {
            if (creative.getLinear() != null) return creative.getLinear();
        }
        return null;
    }

    /**
     * 视频地址对应的缓存文件（按地址哈希命名）
     */
    public static File getCacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".mp4");
    }
}
