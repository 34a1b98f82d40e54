/*
 * Checks SplashActivity's routing: with no stored user it opens Login and finishes; with a stored
 * user and both phone-state and storage permissions it waits its minimum time before MainActivity;
 * with a permission not granted it opens MainActivity at once; and a denied permission result
 * sends the user to the app's settings page.
 */
package com.telnetix.tools.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.telnetix.tools.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import lib.tools.app.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity startSignedIn(String... granted) {
        // A stored usermd5 is what makes the splash treat the user as signed in; calling it with
        // no arguments grants no permission.
        Preferences.getInstance(app).putString("usermd5", "user-1");
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void noStoredUserOpensLoginInPlaceOfTheSplashAndBackIsSwallowed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // onKeyDown returning true means the back key is consumed rather than closing the screen.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void noAdLeadsToMainAfterTheMinimumTime() {
        SplashActivity splash = startSignedIn(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nothing is started by 1500 ms but MainActivity is by 2100 ms, so the minimum time lies
        // between the two.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingPermissionOpensMainAtOnce() {
        SplashActivity splash = startSignedIn(Manifest.permission.READ_PHONE_STATE);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionResultOpensAppSettings() {
        SplashActivity splash = startSignedIn();
        // Discards the MainActivity start caused by the permissions not being granted, so the next
        // intent read is the settings one.
        shadowOf(splash).getNextStartedActivity();
        // Delivers a denial under request code 1024, which the splash answers by opening this
        // package's system details page and finishing.
        splash.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.telnetix.tools", intent.getDataString());
        assertTrue(splash.isFinishing());
    }
}
