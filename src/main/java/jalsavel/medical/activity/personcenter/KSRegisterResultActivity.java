/*
 * Verifies a new account with a code and shows a 60-second countdown before a new code may be
 * requested. initView starts the countdown: a TimerTask fires once a second, reads the shown
 * number, decrements it and posts it to mHandler. The handler writes the number back and, at zero,
 * cancels the task and hides the text. Submitting posts the userId from the inherited data map
 * together with the code, and status 8 opens the login screen with that map. Resend goes ahead
 * only when the shown number is zero or less, and a successful resend restarts the countdown.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.TimerTask;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

import org.json.JSONObject;

public class KSRegisterResultActivity extends KSBaseActivity{
	/*验证码*/
	private EditText codeText;
	/*时间*/
	private TextView timeText;
	
	private static final String TAG = "账号注册验证activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_register_result);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		try {
			setTitleValue(getString(R.string.title_register));
			
			this.codeText = (EditText)findViewById(R.id.code);
			
			this.timeText = (TextView)findViewById(R.id.text);
			
			this.startTask();
			
		}
		catch(Exception e){
			KSLog.printException(TAG, e);
		}
	}
	
	/**
	 * The Handler is created on the thread that builds the activity, so messages sent from the
	 * timer thread are handled there, where views may be changed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The remaining seconds arrive in msg.what, and the text view itself acts as the
			// counter that the timer task reads on its next tick.
			int time = msg.what;
			KSRegisterResultActivity.this.timeText.setText(time+"");
			// Reaching 0 stops the ticks, so the hidden text keeps "0", and that value is what
			// lets the resend click through.
			if(time == 0){
				KSRegisterResultActivity.this.task.cancel();
				task = null;
				KSRegisterResultActivity.this.timeText.setVisibility(View.INVISIBLE);
			}
			// Returning false lets the Handler's own handleMessage run as well, and for a plain
			// Handler that does nothing.
			return false;
		}
	});
	
	private TimerTask task;
	private void startTask(){
		// Cancelling the earlier task first keeps two tasks from decrementing the same counter,
		// which would make the countdown run twice as fast.
		if(task != null){
			task.cancel();
			task = null;
		}
		
		timeText.setText("60");
		timeText.setVisibility(View.VISIBLE);
		task = new TimerTask() {
			@Override
			public void run() {
				// The count is taken from the text, not from a field: with "60" shown, the first
				// tick after 1000 ms sends 59, and the 60th tick sends 0.
				int time = KSStringUtil.getInt(timeText.getText());
				--time;
				mHandler.sendEmptyMessage(time);
			}
		};
		// The first tick comes after one second and then one each second, on the timer returned by
		// KSStringUtil.getTimer.
		KSStringUtil.getTimer().schedule(task, 1000, 1000);
	}
	
	@Override
	public void finish() {
		// The task is stopped so it no longer posts updates once the screen is closing.
		if(task != null){
			task.cancel();
			task = null;
		}
		
		super.finish();
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch(id){
			case R.id.commit:
				KSLog.print(TAG+"==="+"点击提交");
				
				this.doCommit();
				
				break;
			case R.id.resend:
				KSLog.print(TAG+"==="+"点击重新获取验证码");
				// Clicks during the countdown are ignored; a resend proceeds only once the counter
				// has reached 0.
				int time = KSStringUtil.getInt(timeText.getText());
				if(time <= 0){
					this.doResend();
				}
				break;
			default:
				super.clickHandler(view);
				break;
		}
	}
	
	/**
	 * 注册验证
	 */
	private void doCommit(){
		if(this.notNetwork()) return;
		
		String code = KSStringUtil.getString(this.codeText.getText());
		// An empty code stops here with a toast, and no request is sent.
		if(KSStringUtil.isEmpty(code)){
			KSToast.showToastBottom(this, getString(R.string.valid_checkcode));
			return;
		}
		
		this.progressDialog.setMessage(getString(R.string.process_valide));
		this.progressDialog.show();
		
		/**验证码*/
		RequestParams params = new RequestParams();
		// The userId is read from the inherited data map.
		params.put("userId",KSStringUtil.getString(data.get("userId")));
		params.put("code", code);
		
		KSHttp.post("/app/appuser/verify.htm", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try{
					Map<String, Object> item = KSJson.toMap(response);
					int statusCode = KSStringUtil.getInt(item.get("statusCode"));
					if(statusCode == 8){
						// openActivityForClear receives the same data map, so the login screen
						// gets it too.
						KSUIUtil.openActivityForClear(KSRegisterResultActivity.this, data, KSLoginActivity.class);
					}
					else{
						KSToast.showErrorMessage(KSRegisterResultActivity.this, statusCode);
					}
				}
				catch(Exception e){
					KSToast.showErrorMessage(KSRegisterResultActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				
				KSToast.showErrorMessage(KSRegisterResultActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				KSToast.showErrorMessage(KSRegisterResultActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				KSRegisterResultActivity.this.progressDialog.dismiss();
				KSFileUtil.deleteUploadFile();
			}
		});
	}
	
	
	private void doResend(){
		if(this.notNetwork()) return;
		
		this.progressDialog.setMessage(getString(R.string.process_send));
		this.progressDialog.show();
		
		RequestParams params = new RequestParams();
		params.put("userId", KSStringUtil.getString(data.get("userId")));
		
		KSHttp.post("/app/appuser/reverify.htm", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try{
					Map<String, Object> item = KSJson.toMap(response);
					int statusCode = KSStringUtil.getInt(item.get("statusCode"));
					if(statusCode == 8){
						// Only a successful resend resets the counter to 60; a failed one leaves
						// it at 0, so the user can try again at once.
						KSRegisterResultActivity.this.startTask();
					}
					else{
						KSToast.showErrorMessage(KSRegisterResultActivity.this, statusCode);
					}
				}
				catch(Exception e){
					KSToast.showErrorMessage(KSRegisterResultActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				KSToast.showErrorMessage(KSRegisterResultActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				KSToast.showErrorMessage(KSRegisterResultActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				// This runs after success or failure, closing the dialog either way.
				KSRegisterResultActivity.this.progressDialog.dismiss();
				KSFileUtil.deleteUploadFile();
			}
		});
	}
}
