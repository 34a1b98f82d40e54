package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's banner callbacks: only the one that the stand-in banner gives.
 */
public interface UnifiedBannerADListener {
    void onNoAD(AdError adError);
}
