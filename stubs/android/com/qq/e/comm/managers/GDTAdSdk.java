package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GDT ad SDK's entry point: there is no ad service here, so init only logs.
 */
public class GDTAdSdk {
    public static void init(Context context, String appId) {
        Log.i("AD_DEMO", "GDTAdSdk init " + appId);
    }
}
