package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's splash ad: no ad is served here, so fetching answers onNoAD.
 */
public class SplashAD {
    public SplashADListener listener;
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }
    public void fetchAndShowIn(ViewGroup container) {
        listener.onNoAD(new AdError(5004, "没有广告"));
    }
}
