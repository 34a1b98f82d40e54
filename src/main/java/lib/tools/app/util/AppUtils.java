package lib.tools.app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
    public static Activity currentActivity;
    public static Activity loginActivity;
    public static IWXAPI wxApi;
    /**
     * Address of the app's server, where UploadPage asks for its upload token.
     */
    public static String apiUrl = "https://api.toolbox.example/";

    /**
     * Copies the stream into the app's files folder under the given name.
     */
    public static File saveToFile(Context context, InputStream is, String name) throws IOException {
        // An existing file of that name is overwritten. The stream is read to its end but not
        // closed here; the caller owns it.
        File file = new File(context.getFilesDir(), name);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            // Closes the output even when a read or write throws; a partly written file stays
            // then.
            fos.close();
        }
        return file;
    }

    /**
     * True only when there is an active network and it reports connected. No active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Lays the page out full screen, with the status bar hidden, when fullScreen is true.
     */
    public static void setupWindow(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The text after the last dot of the path, or "" when it has none.
     */
    public static String getFileExtension(String path) {
        // Example: "x.tar.gz" gives "gz", and "name." gives "".
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }
}
