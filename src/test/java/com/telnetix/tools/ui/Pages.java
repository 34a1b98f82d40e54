package com.telnetix.tools.ui;

import android.content.Intent;
import android.os.Looper;

import com.telnetix.tools.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import lib.tools.app.util.JsBridge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the bridge of the home page in a started MainActivity, as pages reach it, and a
 * bounded wait that runs the main looper while background work goes on.
 */
class Pages {
    /**
     * Builds a fresh MainActivity on each call and returns the bridge its HomeFragment registered.
     */
    static JsBridge homeBridge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (JsBridge) shadowOf(home.webView).getJavascriptInterface("remeinssdk");
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 s, before failing.
        for (int i = 0; i < 300; i++) {
            // Work posted to the main looper from other threads runs only when the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
