/*
 * Turns calls from page scripts into app actions: download and upload start DownloadPage or
 * UploadPage with their arguments as extras, and upload and getFile read the received file's path
 * stored in Preferences.
 */
package lib.tools.app.util;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telnetix.tools.ui.DownloadPage;
import com.telnetix.tools.ui.UploadPage;

/**
 * What the app's WebViews offer their pages as window.remeinssdk.
 */
public class JsBridge {
    public Activity activity;
    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void download(String url, String filename) {
        Intent intent = new Intent(activity, DownloadPage.class);
        intent.putExtra("url", url);
        // Extra keys are case-sensitive, so DownloadPage finds the name only under "Filename".
        intent.putExtra("Filename", filename);
        activity.startActivity(intent);
    }

    /**
     * Sends the file received from another app (FileCenter) to the online tool appName.
     */
    @JavascriptInterface
    public void upload(String appName) {
        String file = Preferences.getInstance(activity).getString("vmxmidcontent");
        if (file == null) {
            // Bridge methods run on a WebView background thread, so the toast is posted to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请先从其他应用打开一个文件", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Intent intent = new Intent(activity, UploadPage.class);
        intent.putExtra("file", file);
        intent.putExtra("AppName", appName);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public String getFile() {
        Preferences prefs = Preferences.getInstance(activity);
        // Returns the stored path only when the stored type is "file", otherwise "", as happens
        // when nothing was ever received.
        return "file".equals(prefs.getString("vmxmidtype")) ? prefs.getString("vmxmidcontent") : "";
    }
}
