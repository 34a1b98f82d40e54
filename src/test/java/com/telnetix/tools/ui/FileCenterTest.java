/*
 * Checks that FileCenter, opened with a content URI, copies the data into the app's files folder,
 * records the copy in Preferences, starts MainActivity with from=file and makes the path visible
 * to the home bridge, and that without a URI nothing happens.
 */
package com.telnetix.tools.ui;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.telnetix.tools.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import lib.tools.app.util.Preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receivedFileIsCopiedAndHandedToMain() throws Exception {
        byte[] bytes = "%PDF-1.4 test".getBytes("UTF-8");
        // The last segment a%20b.pdf.1 is expected to become a b.pdf: the escape is decoded and
        // the trailing .1 removed.
        Uri uri = Uri.parse("content://com.example.files/docs/a%20b.pdf.1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        FileCenter center = Robolectric.buildActivity(FileCenter.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();

        File saved = new File(app.getFilesDir(), "a b.pdf");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        Preferences prefs = Preferences.getInstance(app);
        assertEquals(saved.getPath(), prefs.getString("vmxmidcontent"));
        assertEquals("file", prefs.getString("vmxmidtype"));
        // Only presence is checked, since the stored time depends on the clock.
        assertNotNull(prefs.getString("vmxmidtime"));
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file", next.getStringExtra("from"));
        // homeBridge builds a new MainActivity, so the path is read back from Preferences and not
        // from any state held by FileCenter.
        assertEquals(saved.getPath(), Pages.homeBridge().getFile());
    }

    @Test
    public void noUriStartsNothing() {
        FileCenter center = Robolectric.buildActivity(FileCenter.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertNull(shadowOf(center).getNextStartedActivity());
        // getFile gives "" here because nothing of type "file" was stored in this test.
        assertEquals("", Pages.homeBridge().getFile());
    }
}
