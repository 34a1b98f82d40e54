/*
 * Records itself in AppUtils.currentActivity and, on first creation, puts a HomeFragment over the
 * whole content area.
 */
package com.telnetix.tools;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telnetix.tools.ui.HomeFragment;

import lib.tools.app.util.AppUtils;

/**
 * Main screen: the home tab (HomeFragment).
 */
public class MainActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.currentActivity = this;
        // Skipped when state is restored, since the fragment manager brings back the earlier
        // HomeFragment and a second add would stack another.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }
}
