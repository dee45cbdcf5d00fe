package com.alsatro.sdk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.net.Uri;
import android.os.Looper;

import com.alsatro.bidserver.BidServer;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.runtime.SdkConfigHolder;
import com.alsatro.sdk.vast.VastResourceLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The host's part for the screen tests: the bid server, the SDK's init, the main looper and media. */
final class UiTestSupport {
    static BidServer server;

    private UiTestSupport() {
    }

    static Context init() throws Exception {
        if (server == null) {
            server = new BidServer().start(0);
        }
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        PlatformSdk.init(context);
        SdkConfigHolder.SdkHolder.getInstance().getStatus().setReady(true);
        return context;
    }

    /** Runs the main looper until the condition holds (bids and media come on other threads). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Gives the TextureView a surface, as the window does on a device. */
    static void surface(TextureView view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
    }

    static long hits(String prefix) {
        return server.hits().stream().filter(h -> h.startsWith(prefix)).count();
    }

    /** Lets the shadow player play the slot's video (file or URL) for durationMs. */
    static void playable(Context context, String slotId, int durationMs) {
        String url = server.getBidUrl().replace("/bid", "/media/" + slotId + ".mp4");
        File file = VastResourceLoader.getCacheFile(context, url);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), info);
    }
}
