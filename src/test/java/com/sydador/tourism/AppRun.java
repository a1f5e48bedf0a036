package com.sydador.tourism;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.view.View;

import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.net.dataSync.DataSyncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;

/**
 * The program's start (run by start.sh, left out of the test run): starts the backend stand-in on
 * the app's configured port, opens the launcher activity in Robolectric as a device would, waits for
 * the content sync, opens each home tab and saves a picture of each under target/screens, at a
 * common phone's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.config_server_port);
        try (StandInBackend backend = StandInBackend.start(port)) {
            HomeActivity home = TestApp.launch();
            TestApp.waitForSync(DataSyncher.State.Success);
            // The synced data then reaches the tabs through the home screen's loaders.
            for (int i = 0; i < 100 && home.getData() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Each tab as the user opens it.
            TabLayout tabs = home.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                save(home, "tab-" + (i + 1) + "-" + tabs.getTabAt(i).getText().toString().toLowerCase(Locale.ROOT));
            }
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Drawn at the display's own size, the one the app sizes its cards from.
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
