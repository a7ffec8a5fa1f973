/*
 * Downloads a package file on its own thread into the external download folder while a status-bar
 * notification shows progress, then offers the file for installation. The constructor resolves the
 * target file and posts a 0% notification, and run() performs the transfer and reports the outcome
 * to a handler. The handler sets the notification to its install or retry state, and on success
 * also launches the installer. It is created with the looper of the constructing thread, so the
 * task must be built on a thread that has one, such as the main thread.
 */
package jalsavel.medical.customui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jalsavel.medical.KSMainActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSLog;

public class KSDownApkTask extends Thread {
	private Context context;
	private Integer notifyId;
	private String fileName;
	private String fileUrl;
	private File saveFile = null;
	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;

	public KSDownApkTask(Context context, Integer notifyId, String fileName, String fileUrl) {
		this.context = context;
		this.notifyId = notifyId;
		this.fileName = fileName;
		this.fileUrl = fileUrl;
		init();
	}

	private void init() {
		// If external storage is not mounted, saveFile stays null; opening the output stream then
		// throws, and run reports a failure.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			saveFile = KSFileUtil.createFile(Environment.getExternalStorageDirectory() + "/download/" + fileName);
		}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		Intent intent = new Intent(context, KSMainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "正在下载";
		notification.setLatestEventInfo(context, fileName, "正在下载，已完成0%", pendingIntent);
		notificationManager.notify(notifyId, notification);
	}

	public void run() {
		Message message = handler.obtainMessage();
		message.what = DOWNLOAD_COMPLETE;
		try {
			notification.icon = context.getApplicationInfo().icon;
			// Only a positive byte count reports success; an empty body sends no message, leaving
			// the notification at its downloading text.
			if (downloadUpdateFile(fileUrl, saveFile) > 0) {
				handler.sendMessage(message);
			}
		} catch (Exception ex) {
			KSLog.printException("下载文件出错！", ex);
			message.what = DOWNLOAD_FAIL;
			handler.sendMessage(message);
		}
	}

	// 下载apk
	public long downloadUpdateFile(String down_url, File file) throws Exception {
		int down_step = 3;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已提示的下载百分比
		// updateCount is always 0 here, so no range header is sent and the file is overwritten
		// from the start.
		int updateCount = 0;// 断点续传的起始位置
		long downloadTotalSize = 0;// 已经下载的大小

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(down_url);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (updateCount > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + updateCount + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength gives -1 when the size is unknown; the percentage is then negative
			// and only the first chunk updates the notification.
			totalSize = httpConnection.getContentLength();
			// Other error statuses make getInputStream throw, which run also turns into a failure.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(file, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				downloadTotalSize += readsize;
				// With 100000 bytes and 4096-byte reads, the first chunk reports 4% and sets
				// downloadCount to 3; at 8192 bytes 8 - 3 > 3, so 8% is shown and downloadCount
				// becomes 6.
				if ((downloadCount == 0) || (int) (downloadTotalSize * 100 / totalSize) - down_step > downloadCount) {
					downloadCount += down_step;
					notification.setLatestEventInfo(context, fileName, "正在下载，已完成" + (int) (downloadTotalSize * 100 / totalSize) + "%", pendingIntent);
					notificationManager.notify(notifyId, notification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return downloadTotalSize;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:// 点击安装PendingIntent
				Uri uri = Uri.fromFile(saveFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setAction(Intent.ACTION_VIEW);
				pendingIntent = PendingIntent.getActivity(context, 0, installIntent, 0);
				notification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				notification.setLatestEventInfo(context, fileName, "下载完成,点击安装！", pendingIntent);
				notificationManager.notify(notifyId, notification);
				context.startActivity(installIntent);
				break;
			case DOWNLOAD_FAIL:
				// The failure state keeps the pending intent from init, which opens
				// KSMainActivity.
				notification.setLatestEventInfo(context, fileName, "下载失败,点击重新下载！", pendingIntent);
				notificationManager.notify(notifyId, notification);
				break;
			}
		}
	};
}
