/*
 * Streams one HTTP GET into dirPath/fileName and reports through the listener: progress in percent
 * while bytes arrive, then either onFailed or onSuccess to end the download.
 */
package lib.tools.app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a file on OkHttp's own thread; the listener is called on that thread.
 */
public class Downloader {
    public interface OnDownloadListener {
        void onProgress(int progress);
        void onFailed(Exception e);
        void onSuccess(File file);
    }

    /**
     * Returns at once; the request runs asynchronously, and each call builds its own OkHttpClient.
     */
    public void download(String url, final String dirPath, final String fileName, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(dirPath, fileName);
                try (ResponseBody body = response.body()) {
                    // A non-2xx reply, such as a 404, fails before the output file is opened, so
                    // no file is created for it.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    InputStream is = body.byteStream();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            done += len;
                            // contentLength is -1 when the server sends no length, and then no
                            // progress is reported. Example: 16384 of 50000 bytes gives
                            // 16384*100/50000 = 32; the long product keeps large files from
                            // overflowing int.
                            if (total > 0) {
                                listener.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                } catch (Exception e) {
                    listener.onFailed(e);
                    return;
                }
                listener.onSuccess(file);
            }
        });
    }
}
