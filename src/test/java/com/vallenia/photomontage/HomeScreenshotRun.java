/*
 * Both the stub server and the "api.base.url" property the app reads are set up here and torn down
 * in the finally block, so a failure cannot leave them for later runs.
 */
package com.vallenia.photomontage;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lornenex.oldage.faceswap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;
import server.StubServerRule;

/**
 * Not a test: runs the app from StartActivity to the home screen against the stub server and
 * writes the home screen to the PNG named by the system property "home.screenshot".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenshotRun {

    @Test
    public void runToTheHomeScreen() throws Exception {
        String out = System.getProperty("home.screenshot");
        // Without the property the run is skipped instead of failed, so it does nothing in a
        // normal test pass.
        assumeTrue(out != null);
        StubServer server = StubServer.start(0);
        System.setProperty("api.base.url", server.getBaseUrl());
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Looper time is moved one second ahead so the start screen's delayed launch of the
            // next screen runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The home screen is built from the exact intent the start screen launched, so it gets
            // the same extras.
            SplashActivity home = Robolectric.buildActivity(SplashActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
            RecyclerView list = home.findViewById(R.id.list_more_apps);
            // The list fills in from a server response on another thread, so real waiting is
            // needed, not just idling the looper.
            StubServerRule.waitUntil(() -> list.getAdapter().getItemCount() > 0);
            // the more-apps icons come from the server too
            for (int i = 0; i < 40; i++) {
                // Forty rounds of 25 ms give the icon downloads about one second of real time, and
                // each round runs whatever they have posted to the main thread.
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            View screen = home.getWindow().getDecorView();
            // The bitmap takes the size of the decor view, which the resource qualifiers set to a
            // 360x640 dp screen at xhdpi.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out).getAbsoluteFile())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Home screen written to " + new File(out).getAbsolutePath());
        } finally {
            System.clearProperty("api.base.url");
            server.stop();
        }
    }
}
