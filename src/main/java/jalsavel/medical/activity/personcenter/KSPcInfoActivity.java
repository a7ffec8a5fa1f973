/*
 * Shows the account screen for the current user and lets them switch saved accounts, edit their
 * profile and change their photo. initUserInfo reads the saved account list from KSLocalFile and
 * the current user from KSLocalMemory, then rebuilds both tables and the header from them. Each
 * change (switching account, location, photo) is posted to the server. When the status code is 8,
 * the updated user map is written to memory, the saved list and the last-user file, initUserInfo
 * runs again and a broadcast is sent. A photo goes from the camera or gallery result to a worker
 * thread that shrinks it, then through the handler back to the main thread for the upload request.
 */
package jalsavel.medical.activity.personcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SessionManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.activity.KSSelectCityActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAlertDialog;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalFile;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

public class KSPcInfoActivity extends KSBaseActivity {

	private static final String TAG = "账号信息activity";
	private TextView title1,title2;
	private Button logout;
	private UITableView tableView1,tableView2;
	/**
	 * Target file returned by KSUIUtil.openCameraActivity when the camera is chosen;
	 * onActivityResult reads it back for request code 400.
	 */
	private File file;
	/**
	 * path is the image to upload, set in onActivityResult and read later by the worker thread in
	 * doUpload. userType is compared against the MediaType names to tell social-login accounts
	 * apart.
	 */
	private String path,userType;
	/**
	 * Saved accounts in display order: row i of tableView1 is allUsers.get(i), and the extra row
	 * after them is the add-account entry.
	 */
	private List<Map<String, Object>> allUsers;
	/**
	 * Created during field initialisation, so it is bound to the main thread's looper. The upload
	 * worker thread posts its result here so that the UI and the HTTP call start from the main
	 * thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			RequestParams params = (RequestParams)msg.obj;
			// A null payload is how doUpload reports that the shrunk image could not be produced.
			// The progress dialog it opened must be closed here, because no request will run to
			// close it.
			if(params == null){// the picture could not be read, nothing is sent
				progressDialog.dismiss();
				KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
				return false;
			}
			doRequest(params);
			return false;
		}
	});

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup the base class does during
		// its own creation already finds these views.
		setContentView(R.layout.pc_info);
		super.onCreate(savedInstanceState);
	}

	protected void initView() {
		super.initView();

		try {
			setTitleValue(getString(R.string.title_pcinfo));

			title1 = (TextView)findViewById(R.id.title1);
			title2 = (TextView)findViewById(R.id.title2);

			logout = (Button)findViewById(R.id.logout);
			tableView1 = (UITableView)findViewById(R.id.tableView1);
			tableView2 = (UITableView)findViewById(R.id.tableView2);
			
			tableView1.setClickListener(new UITableView.ClickListener() {
				
				@Override
				public void onClick(int index) {
					
					// An index equal to the list size is the trailing add-account row. For
					// example, with two saved accounts, rows 0 and 1 switch accounts and row 2
					// opens the login screen.
					if(allUsers.size() == index){
						KSUIUtil.openActivity(KSPcInfoActivity.this, null, KSLoginActivity.class);
					} else {
						Map<String, Object> user = allUsers.get(index);
						KSLog.print(TAG+"===账号切换 nickName:"+KSStringUtil.getString(user.get("nickName")));
						
						doLogin(user);
					}
				}
			});
			
			tableView2.setClickListener(new UITableView.ClickListener() {
				
				@Override
				public void onClick(int index) {
					
					// Row 0 (phone number or account type) is added as non-clickable in
					// setSecondTable, so only 1–3 act. For social-login users row 3 is never
					// added, so the password screen cannot be reached.
					switch (index) {
					case 1://昵称
						KSUIUtil.openActivityForResult(KSPcInfoActivity.this, null, KSChangeNicknameActivity.class);
						break;
					case 2://地区
						KSUIUtil.openActivityForResult(KSPcInfoActivity.this, null, KSSelectCityActivity.class);
						break;
					case 3://修改密码
						KSUIUtil.openActivityForResult(KSPcInfoActivity.this, null, KSChangePasswordActivity.class);
						break;
					default:
						break;
					}
				}
			});

			initUserInfo();
			
		} catch (Exception e) {
			KSLog.printException(TAG,e);
		}
	}
	
	/**
	 * Rebuilds the whole screen from stored state, and is called again after every successful
	 * change, login switch or logout. allUsers is reloaded first because setFirstTable iterates
	 * it.
	 */
	private void initUserInfo() throws Exception{
		
		allUsers = KSLocalFile.getInstance().getAllUsers(this);
		
		ImageView pcIcon = (ImageView)findViewById(R.id.pc_icon);
		TextView pcNickName = (TextView)findViewById(R.id.pc_nickname);
		TextView pcCity = (TextView)findViewById(R.id.pc_city);
		
		Map<String, Object> userInfo = KSLocalMemory.getInstance().getUserInfo();
		// Logged out: only the saved-accounts table is shown, with no check mark (null user name).
		// The profile table and the logout button are hidden.
		if(userInfo == null){
			
			pcIcon.setImageResource(R.drawable.placeholder_pc);
			pcNickName.setText(getString(R.string.pc_mycount));
			pcCity.setText(getString(R.string.pc_clicklogin));
			
			setFirstTable(null);
			showFirstTable();
			hideSecondTable();
		}
		else{
			userType = KSStringUtil.getString(userInfo.get("userType"));
			
			String iconUrl = KSStringUtil.getImageUrl(userInfo.get("photo"));
			
			ImageLoader.getInstance().displayImage(iconUrl, pcIcon,KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
			pcNickName.setText(KSStringUtil.getString(userInfo.get("nickName")));
			pcCity.setText(KSStringUtil.getString(userInfo.get("location")));
			
			setFirstTable(KSStringUtil.getString(userInfo.get("userName")));
			setSecondTable(userInfo);
			
			// Accounts signed in through Sina Weibo or QZone get no account-switch table. This
			// matches setSecondTable dropping their password row.
			if(MediaType.SINAWEIBO.toString().equals(userType) || MediaType.QZONE.toString().equals(userType)){
				
				hideFirstTable();
				
			} else {
				
				showFirstTable();
			}
		}
	}
	
	/**
	 * Clears and refills tableView1 in allUsers order, then appends the add-account row. commit is
	 * needed for the added items to be drawn. The check mark is shown only on the row whose
	 * userName equals the given name. With null no row matches, because equals(null) is false.
	 */
	private void setFirstTable(String userName) throws Exception{
		tableView1.clear();
		
		for (Map<String, Object> user : allUsers) {
			RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.listitem_uitable1, null);
			ImageView icon=(ImageView)row.findViewById(R.id.icon);
			TextView title=(TextView)row.findViewById(R.id.title);
			ImageView check=(ImageView)row.findViewById(R.id.check);

			ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(user.get("photo")), icon, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
			title.setText(KSStringUtil.getString(user.get("nickName")));
			String un = KSStringUtil.getString(user.get("userName"));
			if(un.equals(userName)) check.setVisibility(View.VISIBLE);
			else check.setVisibility(View.INVISIBLE);

			ViewItem rowItem = new ViewItem(row);
			tableView1.addViewItem(rowItem);
		}
		
		RelativeLayout row2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.listitem_uitable1, null);
		ImageView icon=(ImageView)row2.findViewById(R.id.icon);
		TextView title=(TextView)row2.findViewById(R.id.title);
		ImageView check=(ImageView)row2.findViewById(R.id.check);

		icon.setImageResource(R.drawable.pc_add);
		title.setText(getString(R.string.pc_addcount));
		check.setVisibility(View.INVISIBLE);
		ViewItem item = new ViewItem(row2);
		tableView1.addViewItem(item);	

		tableView1.commit();
	}
	
	/**
	 * Always builds rows 0–3 (account or phone, nickname, location, change password) and then
	 * skips row 3 for social-login types. The row indices therefore line up with the switch in
	 * tableView2's click listener.
	 */
	private void setSecondTable(Map<String, Object> user){
		
		tableView2.clear();
		
		for(int i = 0;i < 4;i++){
			RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.listitem_uitable2, null);
			TextView title2=(TextView)row.findViewById(R.id.title);
			TextView desc2=(TextView)row.findViewById(R.id.describe);
			ImageView check2 = (ImageView)row.findViewById(R.id.check);
			switch (i) {
			
			case 0:
				if(MediaType.SINAWEIBO.toString().equals(userType)){
					
					title2.setText(getString(R.string.pc_accountinfo));
					desc2.setText(getString(R.string.pc_sinalogin));
					
				} else if(MediaType.QZONE.toString().equals(userType)){
					
					title2.setText(getString(R.string.pc_accountinfo));
					desc2.setText(getString(R.string.pc_qqlogin));
					
				} else {
					
					title2.setText(getString(R.string.pc_mobilenum));
					desc2.setText(KSStringUtil.getString(user.get("userName")));
				}
				// The first row never shows the check mark. The other rows keep whatever
				// visibility the listitem_uitable2 layout gives it.
				check2.setVisibility(View.INVISIBLE);
				break;
				
			case 1:
				title2.setText(getString(R.string.pc_nickname));
				desc2.setText(KSStringUtil.getString(user.get("nickName")));
				break;
				
			case 2:
				title2.setText(getString(R.string.pc_city));
				desc2.setText(KSStringUtil.getString(user.get("location")));
				break;
				
			case 3:
				title2.setText(getString(R.string.pc_changepsw));
				desc2.setText("");
				break;

			default:
				break;
			}
			
			// Adds every row except row 3 when userType is Sina Weibo or QZone. For example, a
			// QZone user gets three rows (0, 1, 2) and a phone user gets four.
			if((i != 3) || !(MediaType.SINAWEIBO.toString().equals(userType) || MediaType.QZONE.toString().equals(userType))){
				ViewItem item = new ViewItem(row);
				if(i == 0) item.setClickable(false);
				
				tableView2.addViewItem(item);
			}
		}
		
		tableView2.commit();
		
		showSecondTable();
	}
	
	private void hideFirstTable(){
		title1.setVisibility(View.GONE);
		tableView1.setVisibility(View.GONE);
	}
	
	private void showFirstTable(){
		title1.setVisibility(View.VISIBLE);
		tableView1.setVisibility(View.VISIBLE);
	}
	
	private void hideSecondTable(){
		title2.setVisibility(View.GONE);
		tableView2.setVisibility(View.GONE);
		logout.setVisibility(View.GONE);
	}
	
	private void showSecondTable(){
		title2.setVisibility(View.VISIBLE);
		tableView2.setVisibility(View.VISIBLE);
		logout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loginSuccess() {

		try {
			initUserInfo();

		} catch (Exception e) {
			KSLog.printException(TAG,e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			// The camera result is checked before the intent null test, because the photo is
			// written to the file prepared in clickHandler and the returned intent may be null.
			// The media-scanner broadcast makes the new picture visible to gallery apps before it
			// is uploaded.
			if(requestCode == 400){

				if (file != null && file.exists()) {
					path = file.getPath();
					Uri uri = Uri.parse("file://" + path);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

					doUpload();
				}
			}
			else if(intent != null){

				// Gallery picks (request 300) carry the chosen image path under the "singlepath"
				// extra.
				if (requestCode == 300) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						path = bundle.getString("singlepath");
						doUpload();
					}
				} 
				else if (resultCode == 700) {//昵称改变

					initUserInfo();
					KSUIUtil.sendBroadcast(this,"infoChange");
				} 
				else if (resultCode == 200) {//地区改变
					
					Map<String, Object> obj = (Map<String, Object>)intent.getSerializableExtra("data");
					if(obj != null){
						
						String province = KSStringUtil.getString(obj.get("province"));
						String city = KSStringUtil.getString(obj.get("title"));
						
						String value;
						// Builds "province city", or just the city when the province is empty. For
						// example, province "A" and title "B" give "A B". A request is sent only
						// when this differs from the stored location.
						if(KSStringUtil.isEmpty(province)){
							value = city;
						}
						else{
							value = new StringBuilder(province).append(" ").append(city).toString();
						}
						
						if(!value.equals(KSLocalMemory.getInstance().getUserInfo().get("location"))){
							
							requestChange(value);
						}
					}
				}
			}

		} catch (Exception e) {
			KSLog.printException(TAG+"===onActivityResult",e);
		}
	}

	/**
	 * Posts the new location for the current userId. Status code 8 means success; any other code
	 * is passed to KSToast for its message.
	 */
	private void requestChange(final String value) {
		
		if(notNetwork()) return;
		
		RequestParams params = new RequestParams();
		params.put("userId", KSLocalMemory.getInstance().getUserId());
		params.put("location", value);
		
		KSHttp.post("/app/appuser/update.htm", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject obj) {
				try{

					Map<String,Object> map = KSJson.toMap(obj);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					
					if(code==8){
						KSToast.showSuccessMessage(KSPcInfoActivity.this, getString(R.string.success_modify));

						//本地数据保存
						Map<String, Object> user = KSLocalMemory.getInstance().getUserInfo();
						user.put("location",value);
						
						List<Map<String, Object>> allUsers = KSLocalFile.getInstance().getAllUsers(KSPcInfoActivity.this);
						// The current user is expected at the front of the saved list, as doLogin
						// places it. When the first entry has the same userName, it is replaced by
						// the updated map so the saved list carries the new location.
						if(allUsers != null && allUsers.size() > 0 && allUsers.get(0).get("userName").equals(user.get("userName"))){
							allUsers.remove(0);
							allUsers.add(0, user);
						}
						
						KSLocalFile.getInstance().saveAllUsers(KSPcInfoActivity.this,allUsers);
						KSLocalFile.getInstance().saveLastUser(KSPcInfoActivity.this,user);		
						KSLocalMemory.getInstance().setUserInfo(user);
						
						initUserInfo();
						KSUIUtil.sendBroadcast(KSPcInfoActivity.this,"infoChange");
					}
					else{
						KSToast.showErrorMessage(KSPcInfoActivity.this,code);
					}

				} catch(Exception ex) {
					KSToast.showErrorMessage(KSPcInfoActivity.this,getString(R.string.comm_failure));
					KSLog.printException(TAG,ex);
				}
			}

			@Override
			public void onFailure(Throwable error,JSONObject obj) {
				super.onFailure(error, obj);
				KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG,error);
			}

			@Override
			public void onFailure(Throwable error, String string) {
				super.onFailure(error, string);
				KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG,error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the shared progress dialog is always
				// closed.
				progressDialog.dismiss();
				KSUIUtil.hideKeyboard(KSPcInfoActivity.this);
			}
		});
	}

	/**
	 * Shows the progress dialog on the calling thread, then shrinks the image off the main thread.
	 * The result reaches the handler either as RequestParams with the file under "image0", or as
	 * null when shrinking fails or throws.
	 */
	private void doUpload(){

		if(notNetwork()) return;

		progressDialog.setMessage(getString(R.string.process_upload));
		progressDialog.show();
		
		new Thread(new Runnable() {
			
			public void run() {
				RequestParams params = new RequestParams();

				params.put("userId", KSLocalMemory.getInstance().getUserId());
				try {
					File file = KSUIUtil.getSmallFile(path,"image.jpg");
					if(file == null){
						params = null;
					}else{
						params.put("image0",file);
					}
				} catch (Exception e) {
					KSLog.printException("上传头像 ",e);
					params = null;
				}
				
				Message msg = new Message();
				msg.obj = params;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Uploads the photo. On status 8 the server's "result" value becomes the user's "photo" entry.
	 */
	private void doRequest(RequestParams params){
		
		KSHttp.post("/app/appuser/uploadphoto.htm", params,new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject obj) {

				try{

					Map<String,Object> map = KSJson.toMap(obj);

					int code = KSStringUtil.getInt(map.get("statusCode"));
					if(code==8){

						String path = KSStringUtil.getString(map.get("result"));

						Map<String, Object> user = KSLocalMemory.getInstance().getUserInfo();
						user.put("photo",path);
						
						// Uses the allUsers loaded by the last initUserInfo rather than rereading
						// the file. As in requestChange, only a matching first entry is replaced
						// before the list is saved.
						if(allUsers.size() > 0 && allUsers.get(0).get("userName").equals(user.get("userName"))){
							allUsers.remove(0);
							allUsers.add(0, user);
						}
						
						KSLocalFile.getInstance().saveAllUsers(KSPcInfoActivity.this,allUsers);
						KSLocalFile.getInstance().saveLastUser(KSPcInfoActivity.this,user);						
						KSLocalMemory.getInstance().setUserInfo(user);
							
						initUserInfo();
						KSUIUtil.sendBroadcast(KSPcInfoActivity.this,"infoChange");

					}

					else{
						KSToast.showErrorMessage(KSPcInfoActivity.this,code);
					}

				} catch(Exception ex) {
					KSToast.showErrorMessage(KSPcInfoActivity.this,getString(R.string.comm_failure));
					KSLog.printException(TAG,ex);
				}
			}

			@Override
			public void onFailure(Throwable error,JSONObject obj) {
				super.onFailure(error, obj);
				KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG,error);
			}

			@Override
			public void onFailure(Throwable error, String string) {
				super.onFailure(error, string);
				KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG,error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});	
	}
	
	/**
	 * Switches to a saved account by logging in again with its stored userName and userPass.
	 */
	private void doLogin(Map<String, Object> user){

		if(notNetwork()) return;

		progressDialog.setMessage(getString(R.string.process_transfer));
		progressDialog.show();
		
		final String curUserName = KSStringUtil.getString(user.get("userName"));
		RequestParams params = new RequestParams();

		params.put("userName", curUserName);
		params.put("userPass",KSStringUtil.getString(user.get("userPass")));

		KSHttp.post("/app/appuser/login.htm", params,new JsonHttpResponseHandler() {

			public void onSuccess(JSONObject response) {
				try {
					Map<String,Object> map = KSJson.toMap(response);

					int code = KSStringUtil.getInt(map.get("statusCode"));
					if(code==8) {

						Map<String, Object> user = (Map<String, Object>)map.get("result");
						
						int status = KSStringUtil.getInt(user.get("status"));
						// The switch is applied only when the returned status is not 1. Status 1
						// shows the usernoactivity error and leaves the stored state untouched.
						if(status != 1){
							
							List<Map<String, Object>> allUser = KSLocalFile.getInstance().getAllUsers(KSPcInfoActivity.this);
							Map<String, Object> delUser = null;
							// Removes the existing saved entry with the same userName and puts the
							// server's copy at index 0. This keeps the current account first,
							// which requestChange and doRequest rely on.
							for(Map<String, Object> u : allUser){
								String userName = KSStringUtil.getString(u.get("userName"));
								if(userName.equals(curUserName)){
									
									delUser = u;
									break;
								}
							}
							
							if(delUser != null) allUser.remove(delUser);
							allUser.add(0, user);
							
							KSLocalFile.getInstance().saveAllUsers(KSPcInfoActivity.this,allUser);
							KSLocalFile.getInstance().saveLastUser(KSPcInfoActivity.this,user);
							KSLocalMemory.getInstance().setUserInfo(user);
							
							KSToast.showSuccessMessage(KSPcInfoActivity.this, getString(R.string.success_transfer));
							
							initUserInfo();
							
							// After switching, the new user's favourites are fetched. The "login"
							// broadcast is sent only once they are stored, so listeners see
							// matching favourites.
							RequestParams params = new RequestParams();
							params.put("userId", KSStringUtil.getString(user.get("userId")));
							//客户收藏信息
							KSHttp.post("/app/appuser/queryallcollect.htm", params,new JsonHttpResponseHandler() {

								public void onSuccess(JSONObject response) {
									try {
										Map<String,Object> map = KSJson.toMap(response);

										int code = KSStringUtil.getInt(map.get("statusCode"));
										if(code ==8) {
											
											List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("result");
											KSLocalMemory.getInstance().setUserFavours(list);
											
											KSUIUtil.sendBroadcast(KSPcInfoActivity.this,"login");
										}
									} catch(Exception e) {
										KSLog.printException(TAG,e);
									}
								}
							});
						} else{

							KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.error_usernoactivity));
						}		
					} 
					else {
						KSToast.showErrorMessage(KSPcInfoActivity.this,code);
					}
				} catch(Exception e) {
					KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG,e);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG,e);
			}

			@Override
			public void onFailure(Throwable e, String string) {
				super.onFailure(e, string);
				KSToast.showErrorMessage(KSPcInfoActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG,e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				
				// Runs after every login attempt, whatever its outcome.
				KSFileUtil.deleteUploadFile();
			}
		});
	}
	
	/**
	 * Click handler for the header and logout views. Any other id falls through to the base class.
	 */
	public void clickHandler(View view){
		int id = view.getId();
		switch(id){
		case R.id.pc_icon:
			
			// Tapping the avatar while logged out opens login. When logged in, it offers a picture
			// source instead.
			if(KSLocalMemory.getInstance().getUserInfo() == null){
				KSUIUtil.openActivity(this, null, KSLoginActivity.class);
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.comm_picsource));
				builder.setNegativeButton(getString(R.string.comm_cancle), null);
				String[] items = { getString(R.string.comm_camera),getString(R.string.comm_album),};
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Keeps the camera's target file so onActivityResult can find the
							// photo under request code 400.
							file = KSUIUtil.openCameraActivity(KSPcInfoActivity.this);
							break;

						case 1:
							//相册
							KSUIUtil.openSingleGalleryActivity(KSPcInfoActivity.this);
							break;
						default:
							break;
						}
					}
				});
				builder.create().show();
			}
			break;
		case R.id.pc_desc:
			
			if(KSLocalMemory.getInstance().getUserInfo() == null){
				KSUIUtil.openActivity(this, null, KSLoginActivity.class);
			}
			break;
		case R.id.logout:

			new KSAlertDialog(this, "", getString(R.string.check_logout)) {
				
				@Override
				public void ok() {
					
					try {
						
						// Clears the social-login sessions, the last-user file, the in-memory user
						// and the favourites. The saved-accounts list is kept, so after
						// initUserInfo the logged-out screen still offers those accounts for
						// switching.
						SessionManager.getInstance(KSPcInfoActivity.this).removeAll();
						KSLocalFile.getInstance().saveLastUser(KSPcInfoActivity.this,null);
						KSLocalMemory.getInstance().setUserInfo(null);
						KSLocalMemory.getInstance().clearUserFavours();
						
						initUserInfo();
						
						KSUIUtil.sendBroadcast(KSPcInfoActivity.this,"logout");
						
					} catch (Exception e) {
					}
					
					// Called after the try block, so the base dialog's ok handling still runs even
					// if clearing state throws.
					super.ok();
				}
			};
			break;
		default:
			super.clickHandler(view);
			break;
		}
	}
}
