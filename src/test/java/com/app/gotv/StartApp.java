/*
 * Builds the launcher activity and advances the main looper six seconds so delayed splash work
 * runs. It then builds whichever activity the splash started, or keeps the splash when it started
 * none. Finally it renders that window into target/start-screen.png.
 */
package com.app.gotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the phone's part under Robolectric. Starts the launcher activity the manifest names, lets the
 * splash route, and writes a PNG of the screen it lands on. Run it with the stub services up (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start and resume, so the splash's routing
        // gets scheduled.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Only work posted with a delay of at most six seconds runs here; a longer splash delay
        // leaves no started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = next == null ? splash : Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // createBitmap throws when the window has zero width or height, so the screen must have
        // been laid out by the idle above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the stream throws.
        File png = new File("target", "start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ": screen written to " + png);
    }
}
