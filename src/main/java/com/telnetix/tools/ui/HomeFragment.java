/*
 * Hosts a WebView that shows the bundled home.html page, with a JsBridge object exposed to its
 * script as "remeinssdk". Pull-to-refresh calls the page's homeview.load() function and hides the
 * spinner after a fixed second. When no network is available, both onCreateView and onResume
 * switch the view to the bundled nonet.html page.
 */
package com.telnetix.tools.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnetix.tools.R;

import lib.tools.app.util.AppUtils;
import lib.tools.app.util.JsBridge;
import lib.tools.app.util.WebViewHelper;

public class HomeFragment extends Fragment {
    public View rootView;
    public WebView webView;
    @SuppressLint("AddJavascriptInterface")
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        webView = rootView.findViewById(R.id.web);
        WebViewHelper.setup(webView, this.getActivity(),true);
        WebViewHelper.prepareUrl(getContext(), "file:///android_asset/home.html");
        JsBridge js = new JsBridge(this.getActivity());
        // Pages loaded in this WebView can call the JsBridge methods through the global name
        // "remeinssdk", and the bridge is bound to the host activity.
        webView.addJavascriptInterface(js, "remeinssdk");
        webView.loadUrl("file:///android_asset/home.html");
        final SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.mSwipeRefreshLayout);
        //为刷新加载圈设置监听器
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the page's data through its own script function instead of reloading the
                // whole page.
                webView.loadUrl("javascript:homeview.load();");

                // The spinner is cleared after 1000 ms whether or not the script's reload has
                // finished.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                },1000);
            }
        });
        if (!AppUtils.isNetworkAvailable(rootView.getContext())) {
            // This later load replaces home.html when the device is offline.
            webView.loadUrl("file:///android_asset/nonet.html");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // onResume also runs right after the first onCreateView, so the reload call happens each
        // time the fragment becomes visible.
        webView.loadUrl("javascript:homeview.load();");
        if (!AppUtils.isNetworkAvailable(rootView.getContext())) {
            webView.loadUrl("file:///android_asset/nonet.html");
        }
        super.onResume();
    }
}
