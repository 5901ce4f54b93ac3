/*
 * Runs the app's launch path under Robolectric: route starts the splash activity, lets its
 * main-looper work run, then builds and fully starts whichever activity it launched, passing on
 * the same intent so its extras arrive. The start test asserts nothing and fails only if routing
 * throws.
 */
package com.mivorio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivorio.app.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// The app's start on its host: the launcher activity routes, and the screen it opens is shown.
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static Activity route() throws ClassNotFoundException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs only tasks due within one millisecond of virtual time; a start posted with a longer
        // delay would be missed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Null if the splash started nothing, which makes the next line throw.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Showing: " + route().getClass().getSimpleName());
    }
}
