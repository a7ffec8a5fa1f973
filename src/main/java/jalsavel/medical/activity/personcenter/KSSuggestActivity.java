/*
 * Sends the user's feedback text. initView turns the navigation bar's right button into a commit
 * button. Clicking it checks the network and that the text is not empty, and then doSubmit posts
 * the user id from KSLocalMemory together with the text. Status 8 shows a success message and
 * closes the screen; other codes and failures show an error. onFinish dismisses the dialog and
 * hides the keyboard after every request.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

public class KSSuggestActivity extends KSBaseActivity {
	/** 意见反馈内容 */
	private EditText editText;
	
	private static final String TAG = "个人中心-意见反馈activity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_suggest);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		try {
			setTitleValue(getString(R.string.title_suggest));
			
			this.editText = (EditText)findViewById(R.id.content);

			// The shared navigation bar's right button is relabelled and made visible here, and
			// its clicks arrive in clickHandler by id.
			Button rightButton = (Button) findViewById(R.id.navigationbar_right_button);
			rightButton.setText(getString(R.string.comm_commit));
			rightButton.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.navigationbar_right_button:
			// The network and empty-text checks return before doSubmit, so neither of them shows a
			// progress dialog.
			if(this.notNetwork()) return;
			
			if(KSStringUtil.isEmpty(KSStringUtil.getString(this.editText.getText()))){
				String alertMsg = getString(R.string.valid_emptycontent);
				// The message is cut at its last newline to drop its trailing separator, which
				// relies on the string containing a newline.
				alertMsg = alertMsg.substring(0, alertMsg.lastIndexOf("\n"));
				KSToast.showToastBottom(this, alertMsg);
				return;
			}
			
			this.doSubmit();
			break;
		default:
			super.clickHandler(view);
			break;
		}
	}
	
	/**
	 * 提交意见反馈
	 */
	private void doSubmit(){
		this.progressDialog.setMessage(getString(R.string.process_commit));
		this.progressDialog.show();
		
		RequestParams params = new RequestParams();
		// The user id comes from KSLocalMemory, not from data passed to this screen.
		params.put("userId", KSLocalMemory.getInstance().getUserId());
		params.put("feedContent", KSStringUtil.getString(this.editText.getText()));
		
		KSHttp.post("/app/appuser/feedback.htm", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try{
					Map<String, Object> item = KSJson.toMap(response);
					int statusCode = KSStringUtil.getInt(item.get("statusCode"));
					if(statusCode == 8){
						KSToast.showSuccessMessage(KSSuggestActivity.this, getString(R.string.success_suggest));
						// The screen closes only on status 8; on any error the text stays for
						// another try.
						KSSuggestActivity.this.finish();
					}
					else{
						KSToast.showErrorMessage(KSSuggestActivity.this, statusCode);
					}
				}
				catch(Exception e){
					KSToast.showErrorMessage(KSSuggestActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				KSToast.showErrorMessage(KSSuggestActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				KSToast.showErrorMessage(KSSuggestActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();

				// Any exception from dismissing the dialog or hiding the keyboard is dropped, so
				// the callback cannot throw; if the dismiss throws, the keyboard call is skipped.
				try {
					KSSuggestActivity.this.progressDialog.dismiss();
					KSUIUtil.hideKeyboard(KSSuggestActivity.this);
				} catch (Exception e) {
				}
			}
		});
	}
}
