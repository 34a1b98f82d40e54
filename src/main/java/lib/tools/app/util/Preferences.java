package lib.tools.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (usermd5, vmxmidcontent, vmxmidtype, vmxmidtime) in its
 * SharedPreferences.
 */
public class Preferences {
    public SharedPreferences sharedPreferences;
    public Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences("toolbox", Context.MODE_PRIVATE);
    }
    /**
     * Builds a new wrapper on each call. All of them share the "toolbox" file, opened through the
     * application context.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context.getApplicationContext());
    }
    /**
     * Returns null when the key was never stored.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }
    public void putString(String key, String value) {
        // apply writes to disk in the background; readers see the new value at once.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
