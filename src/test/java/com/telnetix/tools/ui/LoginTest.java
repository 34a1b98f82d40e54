/*
 * Checks Login and its links: WeChat login only warns until the agreement box is ticked, then
 * creates one shared IWXAPI and sends one request per click; each agreement link opens vWeb on its
 * address; and both WeChat callback activities are exported and finish at once.
 */
package com.telnetix.tools.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.telnetix.tools.R;
import com.telnetix.tools.wxapi.WXEntryActivity;
import com.telnetix.tools.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import lib.tools.app.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void weChatLoginWaitsForTheAgreement() {
        // AppUtils.wxApi is static, so it is cleared first to check that the unticked click does
        // not create it.
        AppUtils.wxApi = null;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.wxlogin).performClick();
        assertEquals("请先阅读并同意《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.wxApi);

        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        // The first ticked click creates the API; the next must reuse the same instance rather
        // than make another.
        login.findViewById(R.id.wxlogin).performClick();
        IWXAPI api = AppUtils.wxApi;
        assertNotNull(api);
        login.findViewById(R.id.wxlogin).performClick();
        assertSame(api, AppUtils.wxApi);
        int sent = 0;
        // Counts the SDK's log lines that start with sendReq: the two ticked clicks give two, and
        // the unticked click adds none.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sent += item.msg.startsWith("sendReq") ? 1 : 0;
        }
        assertEquals(2, sent);
    }

    @Test
    public void agreementLinksOpenInVWeb() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TextView text = login.findViewById(R.id.text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The spans are expected in text order: the user agreement first, then the privacy policy.
        String[] urls = {"https://www.toolbox.example/index/item/UserAgreement", "https://www.toolbox.example/index/item/PrivacyPolicy"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(urls[i], intent.getStringExtra("url"));
            vWeb page = Robolectric.buildActivity(vWeb.class, intent).setup().get();
            // The vWeb built from the started intent must load exactly that address and offer the
            // remeinssdk bridge.
            assertEquals(urls[i], shadowOf(page.webView).getLastLoadedUrl());
            assertNotNull(shadowOf(page.webView).getJavascriptInterface("remeinssdk"));
            // The up arrow finishes the page, through vWeb's handler for android.R.id.home.
            shadowOf(page).clickMenuItem(android.R.id.home);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void weChatCallbacksAreExportedAndClose() throws Exception {
        for (Class<? extends android.app.Activity> type : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
            // The WeChat SDK starts these activities from its own app, so the manifest must export
            // them.
            assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
            assertTrue(Robolectric.buildActivity(type).setup().get().isFinishing());
        }
    }
}
