/*
 * A process-wide Handler singleton whose helpers only pass work on to the Handler methods;
 * incoming messages are logged and nothing else.
 */
package jalsavel.medical;

import android.os.Handler;
import android.os.Message;

import jalsavel.medical.comm.KSLog;

public class KSMainHandler extends Handler {
	
	private static KSMainHandler INSTANCE = null;
	
	private KSMainHandler(){}
	
	/**
	 * Double-checked creation. The no-argument Handler constructor binds it to the Looper of the
	 * thread that makes the first call.
	 */
	public static KSMainHandler getInstance(){
		if(INSTANCE==null){
			synchronized (KSMainHandler.class) {
				if(INSTANCE==null){
					INSTANCE = new KSMainHandler();
				}
			}
		}
		
		return INSTANCE;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		
		KSLog.print("MainHandler===what:"+what);
	}
	
	public void send(Message msg){
		sendMessage(msg);
	}
	
	public void sendEmpty(int what){
		sendEmptyMessage(what);
	}
	
	public void post(Runnable r, long delayMillis){
		postDelayed(r, delayMillis);
	}

}
