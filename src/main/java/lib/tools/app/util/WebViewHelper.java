package lib.tools.app.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {
    /**
     * Turns on JavaScript and DOM storage, keeps links inside the WebView and shows the page's
     * title as the activity's title. allowFile is for pages loaded from the app's assets.
     */
    public static void setup(WebView webView, final Activity activity, boolean allowFile) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(allowFile);
        // A plain WebViewClient keeps link navigation inside the WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs on every title change, so the activity title follows the current page.
                activity.setTitle(title);
            }
        });
    }

    /**
     * Gives the pages at url the signed-in user as the cookie usermd5.
     */
    public static void prepareUrl(Context context, String url) {
        String usermd5 = Preferences.getInstance(context).getString("usermd5");
        // With no stored user, no cookie is set.
        if (usermd5 != null) {
            CookieManager.getInstance().setCookie(url, "usermd5=" + usermd5);
        }
    }
}
