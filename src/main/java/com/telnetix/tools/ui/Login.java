/*
 * Login screen that requires the user to accept the agreement and privacy links before signing in
 * with WeChat. The agreement text is built from HTML. Its URL spans are swapped for WebLinkSpan,
 * so the links open in the in-app vWeb activity instead of a browser. The login button checks the
 * checkbox, creates the shared AppUtils.wxApi once, and sends a SendAuth request. The activity
 * also stores itself in AppUtils.loginActivity.
 */
package com.telnetix.tools.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telnetix.tools.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import lib.tools.app.util.AppUtils;
import lib.tools.app.util.Preferences;

public class Login extends AppCompatActivity {
    /**
     * Clickable span that opens the vWeb activity with the link address in the "url" extra. As an
     * inner class it uses the enclosing activity's startActivity.
     */
    public class WebLinkSpan extends ClickableSpan {
        public String url;
        public WebLinkSpan(String url) {
            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getApplicationContext(),vWeb.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLACK);  //设置文字颜色
            ds.setUnderlineText(false); //去掉链接的下划线
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        // The returned instance is not kept; the call is made only for what getInstance does with
        // this context.
        Preferences.getInstance(Login.this);
        // Publishes this activity in a static field of AppUtils.
        AppUtils.loginActivity = Login.this;

        if (actionBar != null) {
            actionBar.hide();
        }
        TextView textView = findViewById(R.id.text);
        textView.setText(Html.fromHtml("已经阅读并同意 " +
                "<a href=\"https://www.toolbox.example/index/item/UserAgreement\">《用户服务协议》</a>" +
                "和" +
                "<a href=\"https://www.toolbox.example/index/item/PrivacyPolicy\">《隐私政策》</a>"));
        // Setting the movement method after setText makes the TextView store its text as a
        // Spannable and dispatch taps to clickable spans, which the instanceof check below relies
        // on.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            // The URL spans are read before clearing, because the copy loses them at clearSpans.
            URLSpan[] urls = spannable.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();  //清除所有的输入框自带了样式
            // Each WebLinkSpan is placed at the original link's start and end, taken from the
            // uncleared spannable.
            for (URLSpan url : urls) {
                //设置文字
                style.setSpan(new WebLinkSpan(url.getURL()), spannable.getSpanStart(url),
                        spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        } else {
            // Returning here skips the window setup and the login button wiring below.
            return;
        }

        AppUtils.setupWindow(Login.this,true);
        // Declared final so the click listener can read it.
        final CheckBox agreeBox = findViewById(R.id.checkBox);
        ImageView wxLoginButton = findViewById(R.id.wxlogin);
        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeBox.isChecked()) {
                    Toast.makeText(v.getContext(),"请先阅读并同意《用户服务协议》和《隐私政策》",Toast.LENGTH_SHORT).show();
                } else {
                    // The WeChat API object is created and registered once and then reused from
                    // AppUtils on later taps.
                    if (AppUtils.wxApi == null) {
                        AppUtils.wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                        AppUtils.wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    }

                    SendAuth.Req req = new SendAuth.Req();
                    // "snsapi_userinfo" asks WeChat for the user's profile scope; the state string
                    // is echoed back with the response.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    // sendReq only hands the request to WeChat, and this method receives no result
                    // from it.
                    AppUtils.wxApi.sendReq(req);
                }
            }
        });
    }
}
