package com.sydador.tourism;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sydador.tourism.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import backend.StandInBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its user does: the backend stand-in on the app's port, the launcher, the sync. */
public final class TestApp {

    private TestApp() {
    }

    /** The stand-in on the port the app reads from its settings; the caller stops it. */
    public static StandInBackend startBackend() throws Exception {
        return StandInBackend.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.config_server_port));
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
    }

    /**
     * Runs the main looper until no sync work is left (no background task, nothing posted) and
     * the sync state is the one given.
     */
    public static void waitForSync(int state) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle()
                    && TourismApplication.dataSyncher.getSyncingState() == state) return;
            Thread.sleep(50);
        }
        fail("Sync state " + TourismApplication.dataSyncher.getSyncingState() + ", expected " + state);
    }
}
