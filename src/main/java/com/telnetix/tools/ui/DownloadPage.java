/*
 * Downloads the file whose address arrives in the "url" intent extra into the toolbox/files folder
 * on external storage, shows progress, and then lets the user share or open it, with a banner ad
 * at the bottom. onCreate wires the views and checks write permission. Without permission it only
 * asks, and onRequestPermissionsResult recreates the activity so onCreate runs again and starts
 * the download. Downloader callbacks move their view updates onto the UI thread. onSuccess is the
 * only place that sets downloadedFile, which the share and open handlers read.
 */
package com.telnetix.tools.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.telnetix.tools.R;

import lib.share.core.util.ShareUtils;
import lib.tools.app.ad.BannerListener;
import lib.tools.app.util.AppUtils;
import lib.tools.app.util.Downloader;

import java.io.File;

public class DownloadPage extends AppCompatActivity {
    public ActionBar actionBar;
    public TextView statusText;
    public RelativeLayout bannerLayout;
    public LinearLayout successPage;
    public LinearLayout shareButton;
    public ImageView failIcon,successIcon;
    public TextView hintText;
    public ProgressBar loadingBar;
    /**
     * Stays null until onSuccess assigns the file Downloader reports.
     */
    public File downloadedFile;
    public UnifiedBannerView bannerAd;
    /**
     * Holds this activity so the anonymous listeners below can pass it where a Context or Activity
     * is needed.
     */
    public Activity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_page);
        activity = this;
        actionBar = getSupportActionBar();
        // Elevation 0 removes the action bar's shadow so it sits flat on the page.
        actionBar.setElevation(0);
        actionBar.setTitle("正在下载...");
        actionBar.setHomeButtonEnabled(true);//设置返回键可用
        // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        bannerLayout = findViewById(R.id.blay);
        Intent intent = getIntent();
        final String downloadFileUrl = intent.getStringExtra("url");
        // "Filename" is only shown as a label; the name saved on disk comes from the URL.
        final String filename = intent.getStringExtra("Filename");
        TextView filenameText = findViewById(R.id.filename);
        filenameText.setText(filename);
        successPage = findViewById(R.id.spage);
        // Hidden until onSuccess makes it visible.
        successPage.setVisibility(View.GONE);
        successIcon = findViewById(R.id.success);
        failIcon = findViewById(R.id.fail);
        loadingBar = findViewById(R.id.loading);
        statusText = findViewById(R.id.wz);
        hintText = findViewById(R.id.xts);
        shareButton = findViewById(R.id.sharemyfile);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareFile(activity,downloadedFile.toString());
            }
        });

        LinearLayout openfile = findViewById(R.id.openfile);
        openfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = downloadedFile;
                try {
                    Intent intent = new Intent();
                    // NEW_TASK lets the chosen viewer app start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 设置intent的Action属性
                    intent.setAction(Intent.ACTION_VIEW);
                    /* 调用getMimeType()来取得MimeType */
                    String type = getMimeType(file);
                    /* 设置intent的file与MimeType */
                    intent.setDataAndType(Uri.fromFile(file), type);
                    // Any exception from building the intent or launching it, such as no app
                    // handling the type, is caught below and turned into a toast.
                    DownloadPage.this.startActivity(intent);
                } catch (Exception e) {
                    Log.d("DownloadPage",e.toString());
                    Toast.makeText(activity,"无法打开，请通过文件储存地址或者分享文件到微信或者QQ打开即可。",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With no permission it only asks; onRequestPermissionsResult starts the page again once
        // the user grants it.
        if (ContextCompat.checkSelfPermission(AppUtils.currentActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the value onRequestPermissionsResult checks before recreating.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            File destDir = new File(Environment.getExternalStorageDirectory().getPath() + "/toolbox/files/");
            if (!destDir.exists()) {
                // The log line below runs whatever mkdirs returns.
                destDir.mkdirs();
                Log.d("tags","创建文件夹成功");
            }
            String[] urlParts = downloadFileUrl.split("/");
            String downloadName = urlParts[urlParts.length-1].split("\\?")[0];
            // Each callback posts its view work through runOnUiThread, so the views are touched on
            // the UI thread whichever thread Downloader calls from.
            new Downloader().download(downloadFileUrl, destDir.toString(), downloadName, new Downloader.OnDownloadListener() {
                @Override
                public void onProgress(final int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views are looked up again on every progress tick rather than cached
                            // in fields.
                            TextView textview = findViewById(R.id.jdt);
                            textview.setText(progress + "%");
                            ProgressBar progressBar = findViewById(R.id.loading);
                            progressBar.setProgress(progress);
                        }
                    });
                }

                @Override
                public void onFailed(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView textview = findViewById(R.id.jdt);
                            // The exception text is appended to the fixed message so the cause
                            // shows on screen.
                            textview.setText("下载失败，可能原因是：\r\n1、服务器出现问题了，请稍后重试\r\n 2、文件已经被删除了 错误代码：" + e.toString());
                            // Start alignment keeps the multi-line failure text readable.
                            textview.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            loadingBar.setVisibility(View.GONE);
                            // The success page stays hidden on failure, and downloadedFile stays
                            // null.
                            failIcon.setVisibility(View.VISIBLE);

                        }
                    });
                }

                @Override
                public void onSuccess(final File file) {
                    Log.d("文件夹：",file.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            successPage.setVisibility(View.VISIBLE);
                            successIcon.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            hintText.setVisibility(View.GONE);
                            // Shows the saved path so the user can find the file by hand.
                            statusText.setText(file.toString());
                            // Only here does downloadedFile become non-null for the share and open
                            // handlers.
                            downloadedFile = file;
                            actionBar.setTitle("下载成功");
                            TextView textview = findViewById(R.id.jdt);
                            textview.setText("下载成功");
                        }
                    });
                }
            });
        }
        if (bannerAd == null) {
            if (bannerAd != null) {
                bannerLayout.removeView(bannerAd);
                bannerAd.destroy();
            }
            // The banner is built once per activity instance; recreate() after a permission grant
            // builds a fresh one.
            bannerAd = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", new BannerListener(this));
            // 横幅宽度取屏幕宽度，高度按 6.4:1 的比例计算
            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);
            // For a 1080 px wide screen the height is Math.round(1080 / 6.4f) = round(168.75) =
            // 169 px.
            bannerLayout.addView(bannerAd, new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f)));
        }

        // The ad loads whether or not the download was started.
        bannerAd.loadAD();
    }
    /**
     * Extension is the text after the last dot, lower-cased, e.g. "Song.MP3" gives "mp3" and so
     * "audio". A name with no dot has lastIndexOf -1, so the whole name is compared. Media kinds
     * come back as bare "audio", "video" or "image", apk as the full package-archive type, and
     * anything else as "".
     */
    public String getMimeType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();

        /* 依扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "";
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with a first grant triggers a restart; a denial leaves the page
        // titled as downloading with no download running.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // recreate() runs onCreate again, where the permission check now passes and the
            // download starts.
            recreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner created in onCreate, if there is one.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the up arrow enabled in onCreate.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
