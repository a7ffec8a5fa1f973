/*
 * Collects phone number, nickname, password, password confirmation and a terms checkbox, then
 * registers the account. A click on the terms button opens a web page on the service host. A click
 * on submit runs doCommit, which stops if there is no network or if validForm fails; otherwise it
 * shows a progress dialog and posts the fields plus a location string. Status code 8 in the reply
 * opens KSRegisterResultActivity with the reply's result map. Any other code, a parse error or a
 * transport failure shows an error message, and onFinish closes the dialog in every case.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

public class KSRegisterActivity extends KSBaseActivity{
	/*手机号*/
	private EditText phoneNumber;
	/*昵称*/
	private EditText nickName;
	/*密码*/
	private EditText passWord;
	/*确认密码*/
	private EditText checkPassWrod;
	/*复选按钮*/
	private CheckBox checkBox;
	private static final String TAG = "账号注册activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place for anything the base
		// class does during creation.
		setContentView(R.layout.pc_register);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		// A failed lookup or cast is only logged, and every field after the failing one stays
		// null.
		try {
			setTitleValue(getString(R.string.title_register));
			
			this.phoneNumber = (EditText)findViewById(R.id.phonenumber);
			
			this.nickName = (EditText)findViewById(R.id.nickname);
			
			this.passWord = (EditText)findViewById(R.id.password);
			
			this.checkPassWrod = (EditText)findViewById(R.id.checkpassword);
			
			this.checkBox = (CheckBox)findViewById(R.id.check);
		}
		catch(Exception e){
			KSLog.printException(TAG, e);
		}
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch(id){
			case R.id.button:
				KSLog.print(TAG+"==="+"点击服务条例");
				Map<String, Object> obj = new HashMap<String, Object>();
				obj.put("title", getString(R.string.title_ksservice));
				// The terms page URL is built on the host reported by KSHttp at click time, so it
				// follows whichever host that helper currently returns.
				obj.put("url", KSHttp.getAvailableHost()+"/service.html");
				KSUIUtil.openActivity(this, obj, KSWebViewActivity.class);
				break;
			case R.id.commit:
				KSLog.print(TAG+"==="+"点击提交");
				
				this.doCommit();
				
				break;
			default:
				super.clickHandler(view);
				break;
		}
	}
	/**
	 * 验证用户表单
	 */
	private boolean validForm(){
		// Each failed check appends its message instead of returning, so the user sees every
		// problem in one toast.
		boolean success = false;
		
		StringBuilder text = new StringBuilder();
		
		if(KSStringUtil.isEmpty(KSStringUtil.getString(this.phoneNumber.getText()))){
			text.append(getString(R.string.valid_emptyphonenumber));
		}
		
		if(KSStringUtil.isEmpty(KSStringUtil.getString(this.nickName.getText()))){
			text.append(getString(R.string.valid_emptynickname));
		}
		
		if(KSStringUtil.isEmpty(KSStringUtil.getString(this.passWord.getText()))){
			text.append(getString(R.string.valid_emptypassword));
		}else if(!KSStringUtil.getString(this.passWord.getText()).equals(KSStringUtil.getString(this.checkPassWrod.getText()))){
			text.append(getString(R.string.valid_passwordcheckerror));
		}
		
		if(!KSStringUtil.getBoolean(this.checkBox.isChecked())){
			text.append(getString(R.string.valid_ksservice));
		}
		
		if(KSStringUtil.isEmpty(text.toString())){
			success = true;
		}else{
			// The messages are joined back to back and the text is cut at its last newline, which
			// relies on each message string ending in one; for example "A\nB\n" is shown as
			// "A\nB".
			String msg = text.substring(0, text.lastIndexOf("\n"));
			KSToast.showToastBottom(this, msg);
		}
		
		return success;
	}
	/**
	 * 注册提交
	 */
	private void doCommit(){
		// Network is checked before validation, so an offline user sees no form errors.
		if(this.notNetwork()) return;
		if(!this.validForm()) return;
		
		this.progressDialog.setMessage(getString(R.string.process_send));
		this.progressDialog.show();
		
		String province = KSLocalMemory.getInstance().getProvince();
		String city = KSLocalMemory.getInstance().getCity();
		// With no province the location is just the city; otherwise the two are joined by a space,
		// so province "P" and city "C" give "P C".
		String location = KSStringUtil.isEmpty(province)?city:(province+" "+city);
		
		/**根据手机号、昵称、密码需求*/
		RequestParams params = new RequestParams();
		params.put("userName", KSStringUtil.getString(this.phoneNumber.getText()));
		params.put("nickName", KSStringUtil.getString(this.nickName.getText()));
		params.put("userPass",KSStringUtil.getString(this.passWord.getText()));
		params.put("location", location);
		
		KSHttp.post("/app/appuser/regist.htm", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try{
					Map<String, Object> item = KSJson.toMap(response);
					int statusCode = KSStringUtil.getInt(item.get("statusCode"));
					// 8 is the status this code treats as success, and the reply's "result" map is
					// passed to the verification screen.
					if(statusCode == 8){
						Map<String, Object> map = (Map<String, Object>)item.get("result");
						KSUIUtil.openActivity(KSRegisterActivity.this, map, KSRegisterResultActivity.class);
					}
					else{
						KSToast.showErrorMessage(KSRegisterActivity.this, statusCode);
					}
				}
				catch(Exception e){
					// This catches a reply that cannot be turned into a map, and a "result" value
					// that is not a map.
					KSToast.showErrorMessage(KSRegisterActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				KSToast.showErrorMessage(KSRegisterActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				KSToast.showErrorMessage(KSRegisterActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				// onFinish runs after success or failure alike, so the dialog is dismissed on
				// every outcome.
				KSRegisterActivity.this.progressDialog.dismiss();
				KSFileUtil.deleteUploadFile();
			}
		});
	}
}
