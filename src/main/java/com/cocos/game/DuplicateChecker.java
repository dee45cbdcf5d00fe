/*
 * Keeps a per-key "already reported" flag in a private SharedPreferences file named
 * report_key_tracker. Callers check a key with isKeyReported, set it with markKeyAsReported, and
 * clear it with resetKeyReportStatus so the key reads as unreported again.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;

public class DuplicateChecker {
    private static final String PREF_NAME = "report_key_tracker";
    private final SharedPreferences sharedPrefs;

    public DuplicateChecker(Context context) {
        // 存到SharedPreferences
        sharedPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isKeyReported(String key) {
        // A key that was never marked, or was removed by resetKeyReportStatus, reads as false.
        return sharedPrefs.getBoolean(key, false);
    }

    public void markKeyAsReported(String key) {
        // apply() writes to disk in the background, but isKeyReported sees the new value at once
        // because it reads the in-memory copy.
        sharedPrefs.edit().putBoolean(key, true).apply();
    }

    public void resetKeyReportStatus(String key) {
        sharedPrefs.edit().remove(key).apply();
    }
}
