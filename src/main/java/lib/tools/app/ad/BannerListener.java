/*
 * Receives banner ad events for one activity; a failed load is only logged under the tag AD_DEMO,
 * with the activity's class name, the error code and the message.
 */
package lib.tools.app.ad;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

public class BannerListener implements UnifiedBannerADListener {
    public Activity activity;
    public BannerListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i("AD_DEMO", String.format("%s LoadBannerADFail, eCode=%d, errorMsg=%s",
                activity.getLocalClassName(), adError.getErrorCode(), adError.getErrorMsg()));
    }
}
