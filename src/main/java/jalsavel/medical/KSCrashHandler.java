/*
 * Replaces the default handler for uncaught exceptions. It logs the crash and shows a toast from a
 * separate thread, then waits 3 seconds. Finally it reopens the main activity and kills the
 * process. init must be called first so that a context is available.
 */
package jalsavel.medical;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;

import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

/**
 * 全局异常处理类
 * 系统崩溃的时候打印异常日志
 *
 */
public class KSCrashHandler implements Thread.UncaughtExceptionHandler {

	private static KSCrashHandler INSTANCE = null;
	private Context context = null;
	
	private KSCrashHandler(){}
	
	public static KSCrashHandler getInstance(){
		if(INSTANCE==null){
			INSTANCE = new KSCrashHandler();
		}
		
		return INSTANCE;
	}
	
	public void init(Context ctx){
		this.context = ctx;
		// The context is stored before registration, so the handler never runs without it once
		// init was used.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		KSLog.printException("系统崩溃了", ex);
		
		// A toast needs a thread with a Looper, so a new thread prepares one and loops while the
		// message shows.
		new Thread(){
			public void run() {
				Looper.prepare();  
				KSToast.showToastBottom(context, context.getString(R.string.error_crash));
				Looper.loop(); 
			};
		}.start();
		
		try {
			// Gives the toast 3 seconds on screen before the process ends.
			Thread.sleep(3000);
		} catch (Exception e) {
			KSLog.printException("Sleep Error : ", e);
		} finally {
			// In finally, so the restart and kill run even when the sleep is interrupted.
			KSUIUtil.openActivityForClear(context, new HashMap<String, Object>(), KSMainActivity.class);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
	
}
