/*
 * Downloads an install package from a URL into /sdcard/download/ while a horizontal progress
 * dialog tracks the download, then opens the file with the package installer view.
 * openProgressDialog shows the dialog and starts a worker thread that runs downFile. downFile
 * reports its status codes through sendMsg to handler, which updates or dismisses the dialog.
 * fileSize, downLoadFileSize and filename are written on the worker thread and read by handler
 * when each message arrives.
 */
package jalsavel.medical.customui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSLog;

public class KSUpdateDialog {
	private Context context;
	private ProgressDialog progressDialog;

	// 正在下载，下载完成的常量
	private static final int WHAT_DOWNLOADERROR = -1;
	/**
	 * These are the message codes the download thread sends to handler. The code -1 reports any
	 * exception thrown by downFile.
	 */
	private static final int WHAT_DOWNLOADSTART = 0;
	private static final int WHAT_DOWNLOADING = 1;
	private static final int WHAT_DOWNLOADEND = 2;

	private int fileSize;// 文件大小
	private int downLoadFileSize;// 已经下载的文件大小
	private String filename;

	public KSUpdateDialog(Context context){
		this.context = context;
	}

	// 开启进度条对话框
	public void openProgressDialog(final String url) {
		progressDialog = new ProgressDialog(context);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
		progressDialog.setProgress(0);
		progressDialog.setMessage(context.getString(R.string.process_download));
		progressDialog.show();
		new Thread("hi-download") {
			@Override
			public void run() {
				try {
					// Any exception from downFile ends up here, including the size and null-stream
					// checks. The handler then dismisses the dialog and shows an error toast.
					downFile(url, "/sdcard/download/");
				} catch (Exception e) {
					KSLog.printException("下载安装文件出错",e);
					sendMsg(WHAT_DOWNLOADERROR);
				}
			}
		}.start();

	}

	// 下载
	public void downFile(String url, String path) throws IOException {
		// The file name is the text after the last slash, so a URL ending in /v2.apk gives v2.apk.
		// With no slash, lastIndexOf returns -1 and the whole URL becomes the name.
		filename = url.substring(url.lastIndexOf("/") + 1);
		KSLog.print("在线更新===下载安装包路径:"+url);

		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		// A missing or zero Content-Length stops the download before any file is written, because
		// the dialog maximum is set from this size.
		if (this.fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		// 把数据存入路径+文件名
		KSFileUtil.createFile(path+filename);

		FileOutputStream fos = new FileOutputStream(path+filename);
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		// START makes the handler set the dialog maximum to fileSize, so it is sent before any
		// progress update.
		sendMsg(WHAT_DOWNLOADSTART);
		long startTime = new Date().getTime();
		do {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			// Progress is counted in bytes read, which matches the maximum taken from
			// Content-Length.
			downLoadFileSize += numread;
			long curTime = new Date().getTime();
			if(curTime-startTime >= 500){// at most every half second
				sendMsg(WHAT_DOWNLOADING);
				startTime = curTime;
			}
		} while (true);
		// One more update after the loop reports the full byte count, which the throttled updates
		// may have skipped.
		sendMsg(WHAT_DOWNLOADING);

		try {
			// The pause leaves the final progress on screen briefly before END dismisses the
			// dialog.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		sendMsg(WHAT_DOWNLOADEND);
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			KSLog.printException("下载安装文件后关闭流出错",ex);
		}
		return;
	}

	/**
	 * This Handler is created without a Looper argument, so it runs on the thread that constructs
	 * KSUpdateDialog. That thread needs a Looper, and the dialog calls inside need it to be the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch (msg.what) {
				case WHAT_DOWNLOADERROR:
					progressDialog.dismiss();
					KSToast.showToastBottom(context, context.getString(R.string.error_setup));
					break;
				case WHAT_DOWNLOADSTART:
					progressDialog.setMax(fileSize);
					progressDialog.setProgress(downLoadFileSize);
					break;
				case WHAT_DOWNLOADING:
					progressDialog.setProgress(downLoadFileSize);
					break;
				case WHAT_DOWNLOADEND:
					progressDialog.dismiss();// 关闭进度条对话框
					// The path is rebuilt from the same fixed directory that openProgressDialog
					// passes to downFile.
					File file = new File("/sdcard/download/"+filename);
					openFile(file);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	// 打开文件
	private void openFile(File file) {
		Intent intent = new Intent();
		// NEW_TASK is required when the activity is started from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
}
