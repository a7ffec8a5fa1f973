/*
 * Runs the login screen for password login and for social login through Sina Weibo (Baidu social
 * SDK) or QQ (Tencent SDK). Every path ends in requestHttp, which posts to the login endpoint and,
 * on success, updates the stored user list, the last user and the in-memory user. It then loads
 * favourites, broadcasts "login" and closes the screen. Social paths go AuthListener → authSuccess
 * → doAuthLogin, or BaseUiListener → doAuthLogin, sharing curAuthType and the progress dialog.
 */
package jalsavel.medical.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.DefaultBaiduListener;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;
import com.baidu.cloudsdk.social.restapi.SocialRestAPIImpl;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalFile;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆activity
 */
public class KSLoginActivity  extends KSBaseActivity{
    private EditText phoneNumber;
    private EditText passWord;
    private static final String TAG =  "账号登陆activity";
	private Tencent tencent;
	/**
	 * 当前授权类型
	 */
	private String curAuthType;
	/**
	 * Created in initView; authSuccess calls it, so initView must have run before any Sina login
	 * completes.
	 */
	private SocialRestAPIImpl mSocialRestAPI;
	private AuthListener mAuthListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_login);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			mAuthListener = new AuthListener();
			mSocialRestAPI = new SocialRestAPIImpl(this);
			setTitleValue(getString(R.string.title_login));
			phoneNumber = (EditText) findViewById(R.id.phonenumber);
			passWord = (EditText) findViewById(R.id.password);
		} catch (Exception e) {
			KSLog.printException("账号登陆activity", e);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Only a new intent whose "data" extra holds a map acts: its userName and userPass fill
		// the form and login starts at once, with no button press.
		data = (Map<String, Object>) getIntent().getSerializableExtra("data");
		if (data != null) {
			phoneNumber = (EditText) findViewById(R.id.phonenumber);
			passWord = (EditText) findViewById(R.id.password);
			phoneNumber.setText(KSStringUtil.getString(data.get("userName")));
			passWord.setText(KSStringUtil.getString(data.get("userPass")));
			doLogin();
		}
	}
	
	@Override
	public void clickHandler(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.register: //注册
			KSLog.print("账号登陆activity===点击注册");
			KSUIUtil.openActivity(this, null, KSRegisterActivity.class);
			break;
		case R.id.login: //登陆
			KSLog.print("账号登陆activity===点击登陆");
			doLogin();
			break;
		case R.id.sina: //登陆
			KSLog.print("账号登陆activity===点击sina登陆");
			// Stored so that authSuccess, which runs after the OAuth activity returns, asks for
			// user info from the same media type.
			curAuthType = MediaType.SINAWEIBO.toString();
			Bundle bundle = new Bundle();
			bundle.putString("client_id", KSLocalMemory.getInstance().getBaiduShareKey());
			bundle.putString("media_type", curAuthType);

			Intent intent = new Intent(this, SocialOAuthActivity.class);
			intent.putExtras(bundle);

			// The listener is set on the SDK class before the activity starts, so that its
			// callbacks reach mAuthListener.
			SocialOAuthActivity.setListener(mAuthListener);
			this.startActivity(intent);
			break;
		case R.id.qq: //登陆
			KSLog.print("账号登陆activity===点击qq登陆");
			try{
			 // The Tencent instance is built on the first QQ click and reused by later clicks.
			 if (tencent == null) {
				 tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			 }
			 IUiListener listener = new BaseUiListener();
			 tencent.login(this, "all",listener);
			 }catch(Throwable e){
				 KSLog.printException("点击qq登陆出错",e);
			 }
			break;
		default:
			super.clickHandler(v);
			break;
		}
	}
	/**
	 * 表单验证
	 * @return
	 */
	private boolean validForm() {
		// Each empty field appends its own message, so with both fields empty one toast shows both
		// texts; the part after the last "\n" is cut off before showing.
		boolean valid = false;
		StringBuilder sb = new StringBuilder();
		if (KSStringUtil.isEmpty(KSStringUtil.getString(phoneNumber.getText()))) {
			sb.append(getString(R.string.valid_emptyphonenumber)); //提醒用户输入手机号
		}
		if (KSStringUtil.isEmpty(KSStringUtil.getString(passWord.getText()))) {
			sb.append(getString(R.string.valid_emptypassword)); //提醒用户输入密码
		}
		if (KSStringUtil.isEmpty(sb.toString())) {
			valid = true;
		} else {
			String errMsg = sb.substring(0, sb.lastIndexOf("\n"));//去掉末尾的\n
			KSToast.showToastBottom(this, errMsg);
		}
		return valid;
	}
	private void doLogin(){
		// With no network it returns before validation, so no dialog is shown and no request is
		// sent.
		if(notNetwork()) return;
		if(validForm()){
			// This dialog is dismissed in requestHttp's onFinish.
			progressDialog.setMessage(getString(R.string.process_login));
			progressDialog.show();
			
			String curUserName = KSStringUtil.getString(phoneNumber.getText());

			RequestParams params = new RequestParams();
			params.put("userName", curUserName );
			params.put("userPass", KSStringUtil.getString(passWord.getText()));
			requestHttp(curUserName,params);
		}
	}

	/**
	 * curUserName is the key that matches a stored user to replace; social logins pass media_uid
	 * here.
	 */
	private void requestHttp(final String curUserName, RequestParams params) {
		KSHttp.post("/app/appuser/login.htm", params , new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject rsp) {
				try {
					Map<String, Object> rspData =KSJson.toMap(rsp);
					int statusCode= KSStringUtil.getInt(rspData.get("statusCode"));
					// Only a statusCode of 8 goes on; any other code is handed to showErrorMessage
					// as is.
					if(statusCode==8){
						Map<String, Object> user = (Map<String, Object>) rspData.get("result");
						// A user whose status is 1 gets the error_usernoactivity toast, and
						// nothing is saved.
						if(KSStringUtil.getInt(user.get("status"))!=1){
							
							//所有有登陆过的用户
							List<Map<String,Object>> allUserList = KSLocalFile.getInstance().getAllUsers(KSLoginActivity.this);
							//寻找有没有登陆过的相同用户名的用户
							Map<String,Object> curUserOldMap = null;
							// Drops an earlier entry with the same name and puts the new map
							// first. Example: stored [A, B, C], login as B → [B(new), A, C]. A new
							// name is simply put in front.
							for(Map<String,Object> obj:allUserList){
								String userName = KSStringUtil.getString(obj.get("userName"));
								if(userName.equals(curUserName)){
									curUserOldMap = obj;
									break;
								}
							}
							//删除旧记录
							if(curUserOldMap != null)
								allUserList.remove(curUserOldMap);
							//放在列表首位
							allUserList.add(0, user);
							//保存所有用户
							KSLocalFile.getInstance().saveAllUsers(KSLoginActivity.this, allUserList);
							//保存当前登陆用户
							KSLocalFile.getInstance().saveLastUser(KSLoginActivity.this, user);
							// 保存当前 用户信息
							KSLocalMemory.getInstance().setUserInfo(user);

							// Favourites are loaded in a second chained request. The user is
							// already saved at this point, but the screen closes only if this
							// second request reports success.
							RequestParams params = new RequestParams();
							params.put("userId", KSStringUtil.getString(user.get("userId")));
							//获取全部收藏信息
							KSHttp.post("/app/appuser/queryallcollect.htm", params , new JsonHttpResponseHandler(){
								@SuppressWarnings("unchecked")
								@Override
								public void onSuccess(JSONObject rsp) {
									try {
										Map<String, Object> rspData =KSJson.toMap(rsp);
										int statusCode= KSStringUtil.getInt(rspData.get("statusCode"));
										if(statusCode==8){
											List<Map<String,Object>> list =  (List<Map<String, Object>>) rspData.get("result");
											//save loginuser favour
											KSLocalMemory.getInstance().setUserFavours(list);
											// update sendbroad 
											KSUIUtil.sendBroadcast(KSLoginActivity.this, "login");
											// Finishes after the broadcast so that receivers see
											// the new login state and favourites before this
											// screen goes away.
											finish();
										}else{
											KSToast.showErrorMessage(KSLoginActivity.this,statusCode);
										}
									} catch (Exception e) {
										KSToast.showErrorMessage(KSLoginActivity.this,getString(R.string.comm_failure));
										KSLog.printException(TAG, e);
									}
								};
							});

						}else{
							KSToast.showErrorMessage(KSLoginActivity.this,getString(R.string.error_usernoactivity));
						}
					}else{
						KSToast.showErrorMessage(KSLoginActivity.this,statusCode);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSLoginActivity.this,getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSLoginActivity.this,getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			
			@Override
			public void onFailure(Throwable e, String rspString) {
				super.onFailure(e, rspString);
				KSToast.showErrorMessage(KSLoginActivity.this,getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			
			// Fires when the login request ends, whether it succeeded or failed, so the dialog
			// closes while the favourites request may still be pending.
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				KSFileUtil.deleteUploadFile();
			}
		});
	}
	/**
	 * Turns the QQ login response into the same keys that the Baidu user info uses (media_type,
	 * media_uid, username, tinyurl, city), so doAuthLogin serves both paths. The QQ response gives
	 * no city, so an empty string is stored.
	 */
	private class BaseUiListener implements IUiListener {
		
		@Override
		public void onComplete(JSONObject response) {
			try{
				progressDialog.setMessage(getString(R.string.process_deal));
				progressDialog.show();
				
			    Map<String,Object> obj = KSJson.toMap(response);
			    // 只记录openid，不记录token
			    KSLog.print("账号登陆activity===qq登陆成功："+obj.get("openid"));
			    Map<String, Object> userInfo = new HashMap<String, Object>();
			    userInfo.put("media_type", MediaType.QZONE);
			    userInfo.put("media_uid", KSStringUtil.getString(obj.get("openid")));
			    userInfo.put("username", KSStringUtil.getString(obj.get("nickname")));
			    userInfo.put("tinyurl", KSStringUtil.getString(obj.get("figureurl_qq_1")));
			    userInfo.put("city", "");
			    doAuthLogin(userInfo);
			    
			} catch ( JSONException e ) {
				KSLog.printException("qq登陆 转换json出错", e);
			}
		}

		@Override
		public void onError(UiError e) {
			// On an error the user only sees a toast; cancelling does nothing.
			KSToast.showToastBottom(KSLoginActivity.this, getString(R.string.error_auth));
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Every completion form ignores its payload and calls authSuccess, because the profile is
	 * fetched separately there. A cancel does nothing and an error shows a toast.
	 */
	private class AuthListener implements IBaiduListener {
		// 授权成功
		public void onComplete() {
			KSLog.print("账号登陆activity===授权成功");
			authSuccess();
		}

		public void onComplete(JSONObject response) {
			KSLog.print("账号登陆activity===授权成功 data:" + response);
			authSuccess();
		}
		
		public void onComplete(JSONArray response) {
			KSLog.print("账号登陆activity===授权成功 data:" + response);
			authSuccess();
		}
		
		public void onCancel() {
		}

		public void onError(BaiduException error) {
			KSToast.showToastBottom(KSLoginActivity.this, getString(R.string.error_auth));
		}
	}

	/**
	 * The profile map from getUserInfo goes unchanged to doAuthLogin. On an error the dialog is
	 * dismissed here, because requestHttp, whose onFinish normally closes it, is never reached.
	 */
	private void authSuccess() {
		progressDialog.setMessage(getString(R.string.process_deal));
		progressDialog.show();
		
		mSocialRestAPI.getUserInfo(curAuthType, new DefaultBaiduListener() {
			@Override
			public void onComplete(JSONObject userData) {
				try {
					Map<String, Object> obj = KSJson.toMap(userData);
					KSLog.print("账号登陆activity===授权信息：" + obj);

					doAuthLogin(obj);
				} catch (JSONException e) {
					KSLog.printException("获取授权 转换json出错",e);
				}
			}

			@Override
			public void onError(BaiduException error) {
				KSLog.printException("获取授权出错",error);
				progressDialog.dismiss();
				KSToast.showToastBottom(KSLoginActivity.this, getString(R.string.error_auth));
			}

		});
	}
	
	/**
	 * Maps social fields to the login form fields. media_uid serves as both the server userName
	 * and the key for replacing a stored user in requestHttp.
	 */
	private void doAuthLogin(Map<String, Object> obj) {
		RequestParams params = new RequestParams();
		params.put("userType", KSStringUtil.getString(obj.get("media_type")));
		params.put("userName", KSStringUtil.getString(obj.get("media_uid")));
		params.put("nickName", KSStringUtil.getString(obj.get("username")));
		params.put("photo", KSStringUtil.getString(obj.get("tinyurl")));
		params.put("location", KSStringUtil.getString(obj.get("city")));
		
		requestHttp(KSStringUtil.getString(obj.get("media_uid")),params);
	}
}
