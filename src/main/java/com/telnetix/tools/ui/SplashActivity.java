/*
 * Splash screen that routes the user: with no "usermd5" preference it goes to Login. Otherwise it
 * sets up the GDT ad SDK and, if the needed permissions are held, shows a splash ad before
 * MainActivity. If a permission is missing, it goes to MainActivity without an ad. After an ad is
 * dismissed, goToMain and the readyToLeave flag leave only once the activity is resumed, so a
 * click that sends the user away finishes the splash on return. When no ad arrives, onNoAD waits
 * until at least splashTimeout ms have passed since the fetch began. The Handler's pending work is
 * dropped in onDestroy.
 */
package com.telnetix.tools.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;
import com.telnetix.tools.MainActivity;
import com.telnetix.tools.R;

import lib.tools.app.util.AppUtils;
import lib.tools.app.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity implements SplashADListener {

    public SplashAD splashAD;
    public ViewGroup splashContainer;
    /**
     * Set to true by onResume and false by onPause; goToMain leaves only while it is true and
     * otherwise just sets it.
     */
    public boolean readyToLeave = false;

    /**
     * From the "need_start_demo_list" extra, default true; when false the splash finishes without
     * starting MainActivity.
     */
    public boolean startMain = true;

    /**
     * Minimum time in milliseconds, counted from the fetch start, before leaving after a failed ad
     * load.
     */
    public int splashTimeout = 2000;
    /**
     * Set by fetchSplashAD and read in onNoAD to work out how long the load took.
     */
    public long loadStartTime = 0;

    /**
     * Bound to the main looper so the delayed runnable in onNoAD runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Preferences prefs = Preferences.getInstance(SplashActivity.this);
        // A missing "usermd5" value sends the user to Login and ends the splash.
        if (prefs.getString("usermd5") == null) {
            Intent intent = new Intent(SplashActivity.this,Login.class);
            intent.putExtra("url","");
            startActivity(intent);
            finish();
        } else {
            AppUtils.setupWindow(this,true);
            GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            map.put("mac_address", false);
            map.put("android_id", false);
            // Both privacy keys are passed as false to the SDK before any ad is requested.
            GlobalSetting.setAgreeReadPrivacyInfo(map);
            splashContainer = findViewById(R.id.splash_container);
            startMain = getIntent().getBooleanExtra("need_start_demo_list", true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检查该权限是否已经获取
                List<String> permissionManifest = new ArrayList<>();
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有授予该权限，记入列表
                    permissionManifest.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有授予该权限，记入列表
                    permissionManifest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // An empty list means both permissions are already granted.
                if (permissionManifest.size()==0) {
                    // 权限均已授予，直接拉取开屏广告
                    fetchSplashAD(this, splashContainer, "YOUR_SPLASH_POS_ID", this, 0);
                } else {
                    // When a permission is missing, no ad is fetched and no permission is
                    // requested; the app goes straight to MainActivity.
                    Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // android 6.0 以下，不需要动态声明权限
                fetchSplashAD(this, splashContainer, "YOUR_SPLASH_POS_ID", this, 0);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);

        // Only request code 1024 can lead to an ad fetch; any other code falls through to the
        // settings page below.
        if (requestCode == 1024) {
            boolean hasAllGranted = true;

            // 判断用户是否已经授予了全部权限
            for (int result : grantResult) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false;
                    break;
                }
            }

            if (hasAllGranted) {  // 权限均已被授予，可以直接开始拉取开屏
                fetchSplashAD(this, splashContainer, "YOUR_SPLASH_POS_ID", this, 0);
                return;
            }
        }
        // 应提示用户开启权限
        Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
        // Opens this app's system details page so the user can grant permissions, then the splash
        // ends.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }

    /**
     * Records the start time for onNoAD, then creates the ad with the given listener (this
     * activity at every call) and shows it in the container.
     */
    public final void fetchSplashAD(Activity activity, ViewGroup adContainer, String posId, SplashADListener listener, int fetchDelay) {
        loadStartTime = System.currentTimeMillis();
        splashAD = new SplashAD(activity, posId, listener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    /**
     * Works as a two-step handshake. After a normal dismiss while resumed, readyToLeave is already
     * true, so the splash leaves at once. If an ad click paused the activity, the flag is false,
     * so this only arms it, and onResume calls back here to leave.
     */
    public final void goToMain() {
        if (readyToLeave) {
            if (startMain) {
                this.startActivity(new Intent(this, MainActivity.class));
            }
            this.finish();
        } else {
            readyToLeave = true;
        }
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        goToMain();
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i("AD_DEMO", "SplashADLoaded");
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADTick(long l) {
        Log.i("AD_DEMO", "SplashADTick " + l + "ms");
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(
                "AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                adError.getErrorCode(), adError.getErrorMsg())
        );
        // E.g. a failure after 500 ms waits 1500 ms more; one after 2500 ms waits 0.
        long loadCost = System.currentTimeMillis() - loadStartTime;
        long needWait = splashTimeout > loadCost ? splashTimeout - loadCost : 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startMain) {
                    SplashActivity.this.startActivity(
                            new Intent(SplashActivity.this, MainActivity.class)
                    );
                }
                SplashActivity.this.finish();
            }
        }, needWait);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending onNoAD runnable so it cannot start MainActivity after the splash is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Consuming these keys keeps the user from leaving the splash by pressing back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a dismiss that arrives while the activity is away only arms goToMain.
        readyToLeave = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (readyToLeave) {
            // A dismiss already arrived while paused, so returning now leaves the splash.
            goToMain();
        }
        // Arms goToMain so the next dismiss while resumed leaves immediately.
        readyToLeave = true;
    }
}
