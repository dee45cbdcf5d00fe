/*
 * What the SDK runs on once initialized: the application context, a shared background executor
 * and the main-thread Handler.
 */
package com.alsatro.sdk.common.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlatformSdk {
    /**
     * Null until init. It is volatile so that a thread reading it without the lock sees the fully
     * built object.
     */
    public static volatile PlatformSdk instance;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;

    private PlatformSdk(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance, and later calls are ignored whatever context they
     * pass. The application context is preferred so that an Activity is not kept alive.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PlatformSdk(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        }
    }

    public Context getContext() {
        return context;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static final class MainHandlerHolder {
        /**
         * Built on the main looper when the holder class is first used, so it works before init.
         */
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        private MainHandlerHolder() {
        }

        public static Handler get() {
            return HANDLER;
        }
    }
}
