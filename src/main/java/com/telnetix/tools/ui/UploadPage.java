/*
 * Uploads one local file to S3-compatible storage with temporary credentials and, once the upload
 * completes, opens vWeb with a URL that points at the uploaded object. onCreate reads the file
 * path and AppName extras, shows a banner ad, and starts a worker thread that POSTs the stored
 * usermd5 value to a token endpoint. The response comes back to the main thread through a Handler,
 * which parses the credentials, endpoint and bucket, builds a TransferUtility and starts the
 * upload under a random key. A TransferListener updates the progress text and bar, and on
 * COMPLETED starts the next page and finishes this one.
 */
package com.telnetix.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.telnetix.tools.R;

import lib.tools.app.ad.BannerListener;
import lib.tools.app.util.AppUtils;
import lib.tools.app.util.Preferences;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;

public class UploadPage extends AppCompatActivity
{
	
	//获取Activity
	public Activity activity;
	//广告Banner
	public UnifiedBannerView bannerView;
	/**
	 * Holder that the banner view is added to in onCreate, at full screen width.
	 */
	public RelativeLayout bannerLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_page);
		activity = this;
		ActionBar ac = getSupportActionBar();
		ac.setElevation(0);
		ac.setTitle("上传文件中...");
		ac.setHomeButtonEnabled(true); // 设置返回键可用
		ac.setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		String filePath = intent.getStringExtra("file");
		String appName = intent.getStringExtra("AppName");
		// The display name is the part after the last slash, so "/sdcard/a/b.pdf" gives "b.pdf".
		// Java's split drops trailing empty strings, so "/a/b/" gives "b".
		String filename = filePath.split("/")[filePath.split("/").length - 1];
		TextView filenameText = findViewById(R.id.filename);
		filenameText.setText(filename);
		bannerLayout = findViewById(R.id.blay);
		final File file = new File(filePath);
		final Preferences store = Preferences.getInstance(this);
		// The object key is a random UUID, a dot and whatever AppUtils.getFileExtension returns,
		// so files with the same name don't overwrite each other. It is built once here, so the
		// upload and the vWeb URL use the same key.
		final String key = UUID.randomUUID().toString() + "." + AppUtils.getFileExtension(filePath);
		// When the file is missing, only a toast is shown. No ad is loaded, no token is requested,
		// and the page stays open.
		if (!file.exists())
		{
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (this.bannerView == null)
			{          // bannerView 存在时，先销毁，然后再重新加载
				if (this.bannerView != null)
				{
					bannerLayout.removeView(bannerView);
					bannerView.destroy();
				}
				this.bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", new BannerListener(this));
				Point point = new Point();
				getWindowManager().getDefaultDisplay().getSize(point);
				// The banner fills the screen width at a 320:50 ratio. On a 1080-pixel-wide
				// display the height is round(1080 / 6.4) = 169 pixels.
				bannerLayout.addView(this.bannerView, new FrameLayout.LayoutParams(
									 point.x,
									 Math.round(point.x / (320 / 50f))
									 ));
			}
			this.bannerView.loadAD();
			// The Handler is created on the main thread during onCreate, so handleMessage runs
			// there and may show toasts and start activities.
			final Handler handle = new Handler()
			{
				@SuppressLint("HandlerLeak")
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					String json = msg.getData().getString("ret");
					// 响应中含临时密钥，不写入日志
					Log.d("GetJson", "upload token response received");
					JSONObject root = (JSONObject) JSON.parse(json);
					// An empty answer (the request failed) or one with no credentials ends here.
					if (root == null || root.getString("credentials") == null)
					{
						Toast.makeText(UploadPage.this.getApplicationContext(), "上传失败，请稍后重试。", Toast.LENGTH_SHORT).show();
						return;
					}
					String credentials = root.getString("credentials");
					// The credentials value is parsed a second time as its own JSON object to
					// reach accessKeyId, secretAccessKey and sessionToken.
					JSONObject credentialsJson = (JSONObject) JSON.parse(credentials);
					final String accessKeyId = credentialsJson.getString("accessKeyId");
					final String accessKeySecret = credentialsJson.getString("secretAccessKey");
					final String sessionToken = credentialsJson.getString("sessionToken");
					final String endpoint = root.getString("s3Endpoint");
					final String bucket = root.getString("s3Bucket");
					try
					{
						BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(accessKeyId, accessKeySecret, sessionToken);
						// The client is built with the SDK's default region, and setEndpoint then
						// sends its requests to the endpoint from the token response.
						AmazonS3Client s3Client = new AmazonS3Client(sessionCredentials, RegionUtils.getRegion(Regions.DEFAULT_REGION.getName()));
						s3Client.setEndpoint(endpoint);
						// Gets the network-loss handler with the application context before the
						// TransferUtility is built.
						TransferNetworkLossHandler.getInstance(UploadPage.this.getApplicationContext());
						Context applicationContext = UploadPage.this.getApplicationContext().getApplicationContext();
						if (applicationContext == null)
						{
							throw new IllegalArgumentException("Context is required please set using .context(applicationContext)");
						}
						TransferUtilityOptions options = new TransferUtilityOptions();
						TransferUtility transferUtility = TransferUtility.builder().s3Client(s3Client).context(applicationContext).defaultBucket(bucket).transferUtilityOptions(options).build();
						// The upload goes into the bucket given as defaultBucket, under the UUID
						// key. The returned observer reports state changes and byte progress to
						// the listener set below.
						TransferObserver observer = transferUtility.upload(key, file);
						observer.setTransferListener(new TransferListener()
						{
							@Override
							public void onStateChanged(int i, TransferState transferState)
							{
								Log.i("S3", "上传状态改变：" + transferState.toString());
								// Only COMPLETED and FAILED lead to an action. Every other state
								// is just logged.
								if (transferState == TransferState.COMPLETED)
								{
									Toast.makeText(UploadPage.this.getApplicationContext(), "上传成功，正在进行下一步操作。", Toast.LENGTH_SHORT).show();
									Log.i("S3", "上传完成：" + file.getName());
									Intent it = new Intent(UploadPage.this.getApplicationContext(), vWeb.class);
									// The next page gets the AppName extra as its base URL, with
									// the public file URL and the URL-encoded display name appended
									// as query parameters.
									it.putExtra("url", appName + "?fileurl=http://files.toolbox.example/" + key + "&filename=" + URLEncoder.encode(filename));
									activity.startActivity(it);
									activity.finish();
								}
								if (transferState == TransferState.FAILED)
								{
									Toast.makeText(UploadPage.this.getApplicationContext(), "上传失败，请稍后重试。", Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							public void onProgressChanged(int id, final long bytesCurrent, final long bytesTotal)
							{
								// The views are updated through runOnUiThread on
								// AppUtils.currentActivity, but findViewById is still called on
								// this page.
								AppUtils.currentActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										Log.i("S3", "上传进度：" + bytesCurrent + "/" + bytesTotal);
										// The percentage is rounded to a whole number: 3,500,000
										// of 10,000,000 bytes gives 35.0, shown as "已经上传:35%".
										// When both counts are 0 the division gives NaN, which
										// Math.round turns into 0.
										final double percent = (double) bytesCurrent / bytesTotal * 100;
										int progress = (int) Math.round(percent);
										TextView progressText = UploadPage.this.findViewById(R.id.jdt);
										Log.i("S3", "浮点数：" + percent);
										progressText.setText("已经上传:" + progress + "%");
										ProgressBar loading = UploadPage.this.findViewById(R.id.loading);
										loading.setProgress(progress);
									}
								});
							}
							@Override
							public void onError(int i, Exception e)
							{
								Log.e("S3", "上传出错", e);
							}
						});
					}
					catch (Exception e)
					{
						// Any exception while building the client or starting the upload is only
						// logged. The page shows no message for it.
						Log.d("e", e.toString());
					}
				}
			};
			// The token request runs off the main thread, and the result goes back through the
			// Handler, which was created on the main thread in onCreate. If the request throws
			// IOException, resp stays empty and is still sent, and the handler shows the failure.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// A fresh OkHttpClient is made for this one request. execute() below is a
					// blocking call, which is why it runs on this worker thread.
					final OkHttpClient client = new OkHttpClient();
					MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
					RequestBody body = null;
					try
					{
						// The form body carries the stored usermd5 preference as the vtoken field.
						body = RequestBody.create(mediaType, "vtoken=" + store.getString("usermd5"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Request.Builder req = new Request.Builder();
					// The URL is AppUtils.apiUrl with the token path appended directly, so apiUrl
					// needs its own trailing slash.
					String url = AppUtils.apiUrl + "file/getUploadTokenWithDogeCloud";
					req.url(url);
					req.method("POST", body);
					req.addHeader("Content-Type", "application/x-www-form-urlencoded");
					Request request = req.build();
					String resp = "";
					try
					{
						resp = client.newCall(request).execute().body().string();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("ret", resp);
					msg.setData(data);
					handle.sendMessage(msg);
				}
			}).start();
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the banner view created in onCreate. It stays null when the file was missing,
		// because no banner was made then.
		if (this.bannerView != null)
		{
			this.bannerView.destroy();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action bar's home arrow, enabled in onCreate, only finishes this activity.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
