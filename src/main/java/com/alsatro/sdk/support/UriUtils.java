package com.alsatro.sdk.support;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uri of a file the SDK cached for its own player.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
