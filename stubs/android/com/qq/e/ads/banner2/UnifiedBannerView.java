package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's banner: an empty view, and no ad is served here, so loading
 * answers onNoAD.
 */
public class UnifiedBannerView extends FrameLayout {
    public UnifiedBannerADListener listener;
    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }
    public void loadAD() {
        listener.onNoAD(new AdError(5004, "没有广告"));
    }
    public void destroy() {
        removeAllViews();
    }
}
