// Stand-in for SafeDK's instrumentation logger (SafeDK injects its calls into an app's bytecode; it is no
// library that a registry serves). It writes the message to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
