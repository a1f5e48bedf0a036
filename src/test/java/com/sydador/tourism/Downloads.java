package com.sydador.tourism;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's DownloadManager, which downloads nothing under Robolectric: it
 * finishes the requests the app gave it, as the real one would, while running the main looper.
 */
public final class Downloads {

    private Downloads() {
    }

    /**
     * Completes every pending request, and those the completions lead to, until none has come for
     * a while: fetches the request's URL, writes the file where the request says, marks it
     * successful and sends ACTION_DOWNLOAD_COMPLETE with its id. Returns how many it completed.
     */
    public static int completeAll(Context context) throws Exception {
        return finish(context, "", DownloadManager.STATUS_SUCCESSFUL);
    }

    /** As completeAll, only for the requests whose destination path contains the given text. */
    public static int complete(Context context, String within) throws Exception {
        return finish(context, within, DownloadManager.STATUS_SUCCESSFUL);
    }

    /** As complete, but each request fails and nothing is written. */
    public static int fail(Context context, String within) throws Exception {
        return finish(context, within, DownloadManager.STATUS_FAILED);
    }

    private static int finish(Context context, String within, int status) throws Exception {
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        int finished = 0;
        for (int quiet = 0; quiet < 20; quiet++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            for (long id = 0, seen = 0; seen < manager.getRequestCount(); id++) {
                DownloadManager.Request request = manager.getRequest(id);
                if (request == null) continue;
                seen++;
                ShadowDownloadManager.ShadowRequest pending = shadowOf(request);
                if (pending.getStatus() == DownloadManager.STATUS_SUCCESSFUL || pending.getStatus() == DownloadManager.STATUS_FAILED
                        || !pending.getDestination().getPath().contains(within)) continue;
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    File file = new File(pending.getDestination().getPath());
                    file.getParentFile().mkdirs();
                    try (InputStream in = new URL(pending.getUri().toString()).openStream()) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                pending.setStatus(status);
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                finished++;
                quiet = 0;
            }
        }
        return finished;
    }
}
