/*
 * Appends timestamped lines to one log file per day under a fixed external-storage folder, and
 * mirrors them to logcat when KSStringUtil.ISDEVMODE is set. The static initializer computes the
 * file path once, creates the folder and file, then opens a single append-mode writer that every
 * call shares. If opening the writer throws, it stays null and every later file write is skipped.
 * print records only in dev mode, while printException always hands its stack trace to the file
 * writer and echoes it to logcat only in dev mode.
 */
package jalsavel.medical.comm;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
public class KSLog {
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static String LOG_PATH;
	private static String LOG_SERVICE_LOG_PATH;

	private static OutputStreamWriter writer;
	static {
		try {

			LOG_PATH = "/sdcard/ksmedical";
			// The date is taken once at class load, so a process running past midnight keeps
			// writing to the file of the day it started.
			LOG_SERVICE_LOG_PATH = LOG_PATH + "/" + sdf.format(new Date()) + ".log";
			createLogDir();

			// Append mode keeps earlier entries when the app restarts on the same day.
			writer = new OutputStreamWriter(new FileOutputStream(LOG_SERVICE_LOG_PATH, true));
		} catch (Exception e) {
			// 初始化日志流
			printException("初始化日志流", e);
		}
	}

	private static void createLogDir() {
		// 创建服务日志的目录
		File file = new File(LOG_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 创建服务日志文件
		file = new File(LOG_SERVICE_LOG_PATH);
		if (!file.exists()) {
			try {
				boolean mkOk = file.createNewFile();
				if (!mkOk) {
					file.createNewFile();
				}
			} catch (Exception ex) {
				printException("创建日志文件" + LOG_SERVICE_LOG_PATH, ex);
			}
		}
	}

	private static void writeLog(String msg) {
		// 记录日志
		if (writer != null) {
			try {
				Date date = new Date();
				String timeString = myLogSdf.format(date);
				writer.write(timeString + " : " + msg);
				writer.write("\n");
				// Flushing after each entry keeps written lines on disk if the process dies.
				writer.flush();
			} catch (Exception ex) {
				printException("写日志", ex);
			}
		}
	}

	public static void print(String msg) {
		// 控制台信息输出
		if (KSStringUtil.ISDEVMODE) {
			Log.v("ksinfo", msg);
			writeLog("info - " + msg);
		}
	}

	public static void printException(String desc, Throwable e) {
		StringBuilder traceString = new StringBuilder();
		traceString.append(desc).append(":").append(e.getMessage()).append("\n");
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < trace.length; i++)
			traceString.append("\tat ").append(trace[i]).append("\n");
		// 控制台信息输出
		if (KSStringUtil.ISDEVMODE)
			Log.e("kserror", traceString.toString());
		// 将错误写入日志
		writeLog("error - " + traceString.toString());
	}
}
