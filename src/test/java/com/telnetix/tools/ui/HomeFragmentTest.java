/*
 * Checks the home tab: MainActivity registers itself and shows a HomeFragment whose WebView loads
 * the bundled home page with the JsBridge, refreshes by calling homeview.load in the page, and
 * switches to the bundled no-network page when offline.
 */
package com.telnetix.tools.ui;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetix.tools.MainActivity;
import com.telnetix.tools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import lib.tools.app.util.AppUtils;
import lib.tools.app.util.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private HomeFragment startHome() {
        // create and start are enough for the committed fragment to be attached; no resume is
        // needed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().get();
        assertSame(main, AppUtils.currentActivity);
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void homePageLoadsWithBridgeAndRefreshes() throws Exception {
        HomeFragment home = startHome();
        assertEquals("file:///android_asset/home.html", shadowOf(home.webView).getLastLoadedUrl());
        assertTrue(shadowOf(home.webView).getJavascriptInterface("remeinssdk") instanceof JsBridge);

        SwipeRefreshLayout swipe = home.rootView.findViewById(R.id.mSwipeRefreshLayout);
        // SwipeRefreshLayout calls its listener only on a user drag, so the private field
        // mListener is read by reflection and the listener is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("javascript:homeview.load();", shadowOf(home.webView).getLastLoadedUrl());
        for (String page : new String[]{"home.html", "nonet.html"}) {
            assertTrue(app.getAssets().open(page).available() > 0);
        }
    }

    @Test
    public void offlineShowsNoNetPage() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check reports offline before the page is
        // chosen.
        shadowOf(manager).setActiveNetworkInfo(null);
        HomeFragment home = startHome();
        assertEquals("file:///android_asset/nonet.html", shadowOf(home.webView).getLastLoadedUrl());
    }
}
