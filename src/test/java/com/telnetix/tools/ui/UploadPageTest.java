/*
 * These Robolectric tests cover the upload step of UploadPage. Before each test, an in-memory
 * jclouds blob store is served over S3 by S3Proxy, and a local TokenServer hands out credentials
 * for its "toolbox" bucket. AppUtils.apiUrl is then pointed at that TokenServer. Each test stores
 * a user and a received file path in Preferences, calls the home bridge's upload, and checks
 * either the stored blob and the next page's intent, or the toast shown on failure.
 */
package com.telnetix.tools.ui;

import android.app.Application;
import android.content.Intent;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import lib.tools.app.util.AppUtils;
import lib.tools.app.util.Preferences;
import toolbox.TokenServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BlobStore bucket;
    private S3Proxy s3;
    private TokenServer tokens;

    @Before
    public void startServers() throws Exception {
        // The "transient" provider keeps blobs in memory only, so every test starts with an empty
        // bucket that must be created before anything can be uploaded to it.
        bucket = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
        bucket.createContainerInLocation(null, "toolbox");
        // Port 0 lets the system choose a free port, so s3.getPort() gives the real port only
        // after start(). With AuthenticationType.NONE, the random credentials from TokenServer are
        // accepted.
        s3 = S3Proxy.builder().blobStore(bucket).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.NONE, null, null).ignoreUnknownHeaders(true).build();
        s3.start();
        tokens = new TokenServer("http://127.0.0.1:" + s3.getPort(), "toolbox");
        // apiUrl is static, so each test points it at its own token server.
        AppUtils.apiUrl = tokens.url();
    }

    @After
    public void stopServers() throws Exception {
        tokens.server.stop(0);
        s3.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, so the upload begins from the
     * intent that the bridge call queued.
     */
    private UploadPage openFromHome(String path) {
        Preferences prefs = Preferences.getInstance(app);
        prefs.putString("usermd5", "user-1");
        prefs.putString("vmxmidcontent", path);
        Pages.homeBridge().upload("https://www.toolbox.example/tool/pdf");
        return Robolectric.buildActivity(UploadPage.class, Pages.nextStarted()).setup().get();
    }

    @Test
    public void receivedFileIsUploadedAndHandedToTheTool() throws Exception {
        byte[] bytes = "%PDF-1.4 upload".getBytes("UTF-8");
        File file = new File(app.getFilesDir(), "a b.pdf");
        Files.write(file.toPath(), bytes);
        UploadPage page = openFromHome(file.getPath());
        // A one-element array lets the anonymous supplier hand the found intent back out.
        final Intent[] next = new Intent[1];
        Pages.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                next[0] = Pages.nextStarted();
                return next[0] != null;
            }
        });

        String key = bucket.list("toolbox").iterator().next().getName();
        // The object key is a 36-character UUID-style name plus the extension, not the received
        // file name.
        assertTrue(key, key.matches("[0-9a-f-]{36}\\.pdf"));
        assertArrayEquals(bytes, bucket.getBlob("toolbox", key).getPayload().openStream().readAllBytes());
        assertEquals(vWeb.class.getName(), next[0].getComponent().getClassName());
        // The space in "a b.pdf" is form-encoded as "+". The fileurl host differs from the S3
        // endpoint the bytes went to.
        assertEquals("https://www.toolbox.example/tool/pdf?fileurl=http://files.toolbox.example/" + key + "&filename=a+b.pdf",
                next[0].getStringExtra("url"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unreachableTokenServerShowsTheFailure() throws Exception {
        // Stopping the token server first makes the token request fail.
        tokens.server.stop(0);
        File file = new File(app.getFilesDir(), "a.pdf");
        Files.write(file.toPath(), new byte[]{1});
        openFromHome(file.getPath());
        Pages.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "上传失败，请稍后重试。".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a failure, no next page is opened.
        assertNull(Pages.nextStarted());
    }

    @Test
    public void missingFileShowsToastAndAsksNoToken() {
        // This file is never written, so it does not exist.
        openFromHome(new File(app.getFilesDir(), "gone.pdf").getPath());
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // A zero count shows that the existence check runs before any token request.
        assertEquals(0, tokens.requests);
    }

    @Test
    public void noReceivedFileOpensNothing() {
        // No path is stored in Preferences here, so there is no received file.
        Pages.homeBridge().upload("https://www.toolbox.example/tool/pdf");
        assertNull(Pages.nextStarted());
        assertEquals("请先从其他应用打开一个文件", ShadowToast.getTextOfLatestToast());
    }
}
