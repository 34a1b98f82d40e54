/*
 * Takes a file handed to the app through an intent's data URI, copies its content into app storage
 * and passes the copy's path to MainActivity. The name comes from the URI's last segment, cleaned
 * of a trailing ".1", URL escapes and any path part. The path, the type "file" and a timestamp are
 * written to Preferences, and MainActivity is started with "from"="file". If anything in the outer
 * try throws, the error is only logged and this activity stays open.
 */
package com.telnetix.tools.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telnetix.tools.MainActivity;
import com.telnetix.tools.R;

import lib.tools.app.util.AppUtils;
import lib.tools.app.util.Preferences;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;

public class FileCenter  extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_center);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Preferences prefs = Preferences.getInstance(FileCenter.this);
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            // If the intent carries no data URI, uri is null and this throws, which the outer
            // catch logs without finishing.
            Log.d("uri", uri.toString());
            Log.d("getScheme", uri.getScheme());
            String[] uriParts = uri.toString().split("/");
            String filename = uriParts[uriParts.length -1];
            // E.g. "report.pdf.1" becomes "report.pdf".
            if (filename.endsWith(".1")) {
                // 去掉结尾的 ".1"
                filename = filename.substring(0, filename.length() - 2);
            }
            // Decodes escapes such as "my%20file.pdf" to "my file.pdf".
            filename = URLDecoder.decode(filename);
            // Keeps only the part after the last separator, so an escaped "dir%2Fa.pdf" decodes to
            // "dir/a.pdf" and ends as "a.pdf".
            filename = new File(filename).getName();
            String Name = null;
            String authority = uri.getAuthority();
            if (authority != null) {
                InputStream is = null;
                try {
                    is = getContentResolver().openInputStream(uri);
                    File file = AppUtils.saveToFile(FileCenter.this,is,filename);
                    Name = file.getPath();
                } catch (Exception e) {
                    Log.d("FILECENTER", e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Log.d throws on a null message, so a failed copy is logged as "null" and still
            // handed off.
            Log.d("Name",""+Name);
            // Stores the copy path, the type tag "file" and the current time in milliseconds, each
            // as a string.
            prefs.putString("vmxmidcontent",Name);
            prefs.putString("vmxmidtype","file");
            prefs.putString("vmxmidtime",""+System.currentTimeMillis());
            Intent intent2 =new Intent(FileCenter.this,MainActivity.class);
            intent2.putExtra("from","file");
            startActivity(intent2);
            // Finishing here keeps back navigation from returning to this blank page.
            finish();
        } catch (Exception e) {
            Log.d("FILECENTER",e.toString());
        }
    }
}
