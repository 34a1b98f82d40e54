/*
 * Tests DownloadPage as reached from the home page's bridge, against a local HTTP server: a
 * successful download saved to external storage with open and share actions, a 404 shown as a
 * failure, the storage permission request before any download, and the mime type chosen by
 * extension.
 */
package com.telnetix.tools.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telnetix.tools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadPageTest {
    /**
     * Body served for /files/report.png; serve sets its first byte to 42 so that a file of 50000
     * zero bytes would not match it.
     */
    private final byte[] served = new byte[50000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        served[0] = 42;
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getPath leaves out the query, so report.png?t=1 still matches; any other path
                // gets a 404 with length -1, which sends no body.
                boolean found = exchange.getRequestURI().getPath().equals("/files/report.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? served.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (found) {
                        out.write(served);
                    }
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private DownloadPage openFromHome(String url, boolean permitted) {
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Goes through a freshly started MainActivity's home bridge, as a page would, then builds
        // DownloadPage from the intent the bridge started.
        Pages.homeBridge().download(url, "报告.png");
        return Robolectric.buildActivity(DownloadPage.class, Pages.nextStarted()).setup().get();
    }

    @Test
    public void downloadSavesFileThenOpensAndShares() throws Exception {
        final DownloadPage page = openFromHome(base + "/files/report.png?t=1", true);
        // The download runs on OkHttp's thread, so the test keeps running the main looper until
        // the page records its file.
        Pages.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return page.downloadedFile != null;
            }
        });
        // The file is named after the URL's path, report.png, without the query, and not after the
        // filename passed to the bridge.
        File file = new File(Environment.getExternalStorageDirectory(), "toolbox/files/report.png");
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals("下载成功", page.actionBar.getTitle());
        assertEquals(View.VISIBLE, page.successPage.getVisibility());

        page.findViewById(R.id.openfile).performClick();
        Intent open = Pages.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A .png file is opened with the bare type "image".
        assertEquals("image", open.getType());
        assertEquals(file.getPath(), open.getData().getPath());
        page.shareButton.performClick();
        assertEquals(Intent.ACTION_CHOOSER, Pages.nextStarted().getAction());
    }

    @Test
    public void failedDownloadShowsTheErrorAndOpenShowsToast() throws Exception {
        final DownloadPage page = openFromHome(base + "/files/gone.png", true);
        final TextView progress = page.findViewById(R.id.jdt);
        Pages.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The server answers gone.png with a 404, which the page shows through its fail
                // icon and progress text.
                return page.failIcon.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(progress.getText().toString().startsWith("下载失败"));
        page.findViewById(R.id.openfile).performClick();
        assertEquals("无法打开，请通过文件储存地址或者分享文件到微信或者QQ打开即可。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionItAsksAndDownloadsOnceGranted() throws Exception {
        DownloadPage page = openFromHome(base + "/files/report.png", false);
        // Without the grant, the page asks for the storage permission and does not start: its
        // toolbox folder does not exist yet.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        final File file = new File(Environment.getExternalStorageDirectory(), "toolbox/files/report.png");
        assertFalse(file.getParentFile().exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Grants the permission before delivering the result with request code 1, then waits for
        // all 50000 bytes to reach the disk.
        page.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Pages.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return file.length() == served.length;
            }
        });
    }

    @Test
    public void mimeTypeFollowsTheExtension() {
        // Built without setup, so getMimeType is called on an activity that never ran onCreate.
        DownloadPage page = Robolectric.buildActivity(DownloadPage.class).get();
        // Matching ignores case (a.MP3 is audio), pdf gives "", and a bare "png" with no dot still
        // counts as image.
        String[][] cases = {{"a.MP3", "audio"}, {"a.mp4", "video"}, {"a.jpeg", "image"},
                {"a.apk", "application/vnd.android.package-archive"}, {"a.pdf", ""}, {"png", "image"}};
        for (String[] c : cases) {
            // The file name is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], page.getMimeType(new File(c[0])));
        }
    }
}
