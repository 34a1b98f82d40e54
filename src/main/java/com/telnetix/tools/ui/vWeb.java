/*
 * Shows one web page in a WebView that fills the activity, with an up button: the page comes from
 * the "url" extra, gets the stored usermd5 cookie and the JsBridge as remeinssdk, and the up
 * button closes the activity.
 */
package com.telnetix.tools.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import lib.tools.app.util.JsBridge;
import lib.tools.app.util.WebViewHelper;

/**
 * In-app web page: shows the "url" extra.
 */
public class vWeb extends AppCompatActivity {
    public WebView webView;
    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        String url = getIntent().getStringExtra("url");
        WebViewHelper.setup(webView, this, false);
        // Runs before loadUrl so the cookie is already set when the first request to url goes out.
        WebViewHelper.prepareUrl(this, url);
        webView.addJavascriptInterface(new JsBridge(this), "remeinssdk");
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to whatever
        // screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
