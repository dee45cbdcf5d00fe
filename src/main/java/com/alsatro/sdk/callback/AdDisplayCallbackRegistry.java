/*
 * Keeps one shared registry that maps a string key to an exposure callback and ends each
 * registration in exactly one of three ways: trigger delivers onExposed, a main-thread timeout
 * delivers onTimeout, or unregister or clearAll drops it silently. Whichever path first removes
 * the entry from the concurrent map consumes it, so the other paths then find nothing for that
 * key. Each entry carries its pending timeout Runnable so that any path that consumes it can
 * cancel that exact Runnable on the main-thread Handler. Both callbacks run on the main thread,
 * and exceptions they throw are logged and not rethrown.
 */
package com.alsatro.sdk.callback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsatro.sdk.support.SdkLogger;
import com.alsatro.sdk.util.ExceptionLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告展示回调注册表
 *
 * <p>职责：
 * <ul>
 *   <li>管理曝光回调的注册</li>
 *   <li>支持注册、触发、超时清理</li>
 *   <li>线程安全（使用 ConcurrentHashMap）</li>
 * </ul>
 */
public class AdDisplayCallbackRegistry {

    public static final String TAG = "AdDisplayCallbackRegistry";

    /**
     * 默认超时时间（毫秒）
     */
    public static final long TIMEOUT_MS = 5000;

    /**
     * 单例实例
     */
    public static volatile AdDisplayCallbackRegistry instance;

    /**
     * 按 key 索引的回调
     */
    public final Map<String, CallbackEntry> callbacks = new ConcurrentHashMap<>();

    /**
     * 主线程 Handler
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取单例实例
     */
    public static AdDisplayCallbackRegistry getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see only a
        // fully constructed instance, and the locked second check stops two threads from both
        // creating one.
        if (instance == null) {
            synchronized (AdDisplayCallbackRegistry.class) {
                if (instance == null) {
                    instance = new AdDisplayCallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 注册曝光回调
     *
     * @param key               回调 key
     * @param timeoutMs         超时时间（毫秒）
     * @param exposureCallback  曝光回调接口
     */
    public void register(String key, long timeoutMs, ExposureCallback exposureCallback) {
        // A null or empty key, or a null callback, is only logged; nothing is stored and no
        // exception is thrown.
        if (TextUtils.isEmpty(key)) {
            SdkLogger.warn(TAG + " 注册回调失败: key 为空");
            return;
        }
        if (exposureCallback == null) {
            SdkLogger.warn(TAG + " 注册回调失败: exposureCallback 为空");
            return;
        }

        try {
            CallbackEntry entry = new CallbackEntry(exposureCallback);
            // A second registration under the same key replaces the earlier entry in the map and
            // cancels its timeout.
            CallbackEntry previous = callbacks.put(key, entry);
            if (previous != null) {
                previous.cancelTimeout(mainHandler);
            }

            // 设置超时
            if (timeoutMs > 0) {
                // When timeoutMs is zero or negative, no task is posted, and the entry stays until
                // it is triggered, unregistered or cleared.
                Runnable timeoutTask = () -> {
                    CallbackEntry removed = callbacks.remove(key);
                    // 只有回调还存在时才执行超时处理
                    if (removed != null) {
                        // The task is already running, so this only clears the stored reference.
                        removed.cancelTimeout(mainHandler);
                        try {
                            removed.callback.onTimeout();
                        } catch (Exception e) {
                            ExceptionLogger.log(e, new StringBuilder("AdDisplayCallbackRegistry 曝光超时回调异常: "));
                        }
                    }
                };
                // The same Runnable instance is kept because Handler.removeCallbacks matches by
                // identity.
                entry.timeoutTask = timeoutTask;
                // For example, a registration with 5000 ms gets onTimeout about five seconds later
                // unless the key is removed first.
                mainHandler.postDelayed(timeoutTask, timeoutMs);
            }

            SdkLogger.info(TAG + " 注册回调成功 [key: " + key + "]");
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder("AdDisplayCallbackRegistry 注册回调异常: "));
        }
    }

    /**
     * 注册曝光回调（使用默认超时）
     *
     * @param key               回调 key
     * @param exposureCallback  曝光回调接口
     */
    public void register(String key, ExposureCallback exposureCallback) {
        // Uses TIMEOUT_MS, which is 5000 ms.
        register(key, TIMEOUT_MS, exposureCallback);
    }

    /**
     * 触发回调
     *
     * @param key 回调 key
     * @return 是否成功触发回调
     */
    public boolean trigger(String key) {
        if (TextUtils.isEmpty(key)) {
            SdkLogger.warn(TAG + " 触发回调失败: key 为空");
            return false;
        }

        // Removing the entry consumes it, so calling trigger twice for one key returns true and
        // then false.
        CallbackEntry entry = callbacks.remove(key);
        if (entry == null) {
            SdkLogger.info(TAG + " 触发回调失败: 未找到对应的回调或已被消费 [key: " + key + "]");
            return false;
        }

        // The true result means onExposed was queued. The callback runs later on the main thread,
        // even when trigger is called on the main thread.
        dispatch(entry);
        return true;
    }

    /**
     * 取消注册
     *
     * @param key 回调 key
     */
    public void unregister(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            CallbackEntry removed = callbacks.remove(key);
            if (removed != null) {
                removed.cancelTimeout(mainHandler);
                SdkLogger.info(TAG + " 取消注册回调成功 [key: " + key + "]");
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder("AdDisplayCallbackRegistry 取消注册回调异常: "));
        }
    }

    /**
     * 清理所有回调
     */
    public void clearAll() {
        try {
            // 先取消所有超时任务
            for (CallbackEntry entry : callbacks.values()) {
                // Timeouts must be cancelled before clear, because after it the entries and their
                // Runnables can no longer be reached. Cleared callbacks receive neither onExposed
                // nor onTimeout.
                entry.cancelTimeout(mainHandler);
            }
            int count = callbacks.size();
            callbacks.clear();
            SdkLogger.info(TAG + " 清理所有回调 [数量: " + count + "]");
        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder("AdDisplayCallbackRegistry 清理回调异常: "));
        }
    }

    /**
     * 分发回调
     *
     * @param entry 回调条目
     */
    public final void dispatch(CallbackEntry entry) {
        // 取消超时任务
        entry.cancelTimeout(mainHandler);

        // 在主线程触发回调
        mainHandler.post(() -> {
            // Only the entry that trigger removed reaches this point, so onExposed is delivered
            // once for each registration.
            try {
                entry.callback.onExposed();
            } catch (Exception e) {
                ExceptionLogger.log(e, new StringBuilder("AdDisplayCallbackRegistry 触发回调异常: "));
            }
        });
    }

    /**
     * 已注册的回调及其超时任务
     */
    public static final class CallbackEntry {
        public final ExposureCallback callback;
        /**
         * Null when no timeout was scheduled or after cancelTimeout.
         */
        public Runnable timeoutTask;

        public CallbackEntry(ExposureCallback callback) {
            this.callback = callback;
        }

        public void cancelTimeout(Handler handler) {
            // Setting the field to null makes repeated cancelTimeout calls do nothing.
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
        }
    }
}
