/*
 * Runs the app's main screen: a sliding-menu activity with a left navigation menu, a right
 * personal-center menu and a center content frame whose fragment switchContent swaps. onCreate
 * builds the layout and queues the first switch to the seekadvice section. It also registers one
 * receiver for the login, infoChange, logout, exit and connectivity broadcasts, and schedules a
 * silent update check. The layout's onClick handlers clickHandler and settingClick choose an
 * action from the clicked view's id and from curId, the section now shown, so curId and curContent
 * must be set before clicks arrive. An avatar change moves from the picker dialog through
 * onActivityResult, doUpload on a worker thread, the handler back on the main thread, and
 * doRequest, which posts the photo and updates the cached user records.
 */
package jalsavel.medical;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.activity.assaycheck.KSAssayCheckActivity;
import jalsavel.medical.activity.drugstore.KSDrugActivity;
import jalsavel.medical.activity.healthtip.KShealthTipQueryActivity;
import jalsavel.medical.activity.map.KSMultiPoiActivity;
import jalsavel.medical.activity.mycircle.KSCircleSearchActivity;
import jalsavel.medical.activity.personcenter.KSAboutUsActivity;
import jalsavel.medical.activity.personcenter.KSAdviceRecordActivity;
import jalsavel.medical.activity.personcenter.KSAskRecordActivity;
import jalsavel.medical.activity.personcenter.KSFavoursActivity;
import jalsavel.medical.activity.personcenter.KSLoginActivity;
import jalsavel.medical.activity.personcenter.KSPcInfoActivity;
import jalsavel.medical.activity.personcenter.KSSuggestActivity;
import jalsavel.medical.activity.personcenter.KSTopicRecordActivity;
import jalsavel.medical.activity.personcenter.MyRecommendActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalListActivity;
import jalsavel.medical.activity.seekbaike.KSBaikeCaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAlertDialog;
import jalsavel.medical.customui.KSDownApkTask;
import jalsavel.medical.customui.KSProgressDialog;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.fragment.KSBaseFragment;
import jalsavel.medical.fragment.KSFragmentModel;
import jalsavel.medical.fragment.KSLeftFragment;
import jalsavel.medical.fragment.KSMyCircleFragment;
import jalsavel.medical.fragment.KSNearHospitalFragment;
import jalsavel.medical.fragment.KSNearPharmacyFragment;
import jalsavel.medical.fragment.KSPersonCenterFragment;
import jalsavel.medical.listview.KSSeekTestListView;
import jalsavel.medical.local.KSLocalFile;
import jalsavel.medical.local.KSLocalMemory;
import jalsavel.medical.view.KSSeekBaikeView;
import jalsavel.medical.viewpager.KSNewFeatureActivity;

import org.json.JSONObject;

/**
 * The sliding-menu base class supplies getSlidingMenu, setBehindContentView, toggle and
 * showSecondaryMenu, which this activity uses to drive the two side menus.
 */
public class KSMainActivity extends SlidingFragmentActivity{

	private static final String TAG = "main主界面";
	/**
	 * Singleton taken in onCreate. It supplies the KSFragmentModel (fragment plus title) for a
	 * menu id, which the first switch to seekadvice uses.
	 */
	private KSControlCenter mControlCenter ;
	/**
	 * Shown by doUpload before the worker thread starts. It is dismissed either by the handler
	 * when no request can be built or by doRequest's onFinish.
	 */
	private KSProgressDialog progressDialog;
	/**
	 * Fragment now in the content frame. It is null until the posted initial switch runs, and
	 * clickHandler and onActivityResult cast it to a section-specific fragment type chosen by
	 * curId.
	 */
	private KSBaseFragment curContent;
	private ImageView rightIcon;
	private TextView titleText;
	/**
	 * Menu id of the shown section. switchContent sets it, and clickHandler branches on it both
	 * for the action-bar right button and for the per-section second pass.
	 */
	private int curId;
	/**
	 * Right-menu fragment, kept in a field so the broadcast receiver can call initView on it after
	 * login, logout or an info change.
	 */
	private KSPersonCenterFragment pcFragment;
	
	@Override
	@SuppressLint("NewApi") 
	public void onCreate(Bundle savedInstanceState) {
		KSLog.print("=============MainActivity===onCreate========");
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		progressDialog = new KSProgressDialog(this, getString(R.string.process_upload));
		KSCrashHandler.getInstance().init(this);
		
		((KSApplication)getApplication()).setMainActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mControlCenter = KSControlCenter.getInstance(this);
		initView();
		initData();
		
		// Each filter holds one action, but all five point at the same receiver, and onReceive
		// tells them apart by the intent action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		registerReceiver(broadcastReceiver, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("infoChange");
		registerReceiver(broadcastReceiver, filter2);
		IntentFilter filter3= new IntentFilter();
		filter3.addAction("logout");
		registerReceiver(broadcastReceiver, filter3);
		IntentFilter filter4= new IntentFilter();
		filter4.addAction("exit");
		registerReceiver(broadcastReceiver, filter4);
		IntentFilter filter5= new IntentFilter();
		filter5.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcastReceiver, filter5);
		
		// Calls doUpdate with isAuto true five seconds after creation. A startup check therefore
		// shows only the update dialogs and stays silent when the version is current or the
		// request fails.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				doUpdate(true);
			}
		}, 5000);
	}
	
	/**
	 * setContentView must run first: initActionBar looks up views in this layout, and
	 * initSlideMenu attaches the menus around it.
	 */
	private void initView() {
		setContentView(R.layout.main);
		initActionBar();
		initSlideMenu();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		KSLog.print("=============MainActivity===onNewIntent========");
		
	}
	
	private void initActionBar() {
		rightIcon = (ImageView) findViewById(R.id.actionbar_right);
		titleText = (TextView) findViewById(R.id.actionbar_center);
	}
	
	/**
	 * LEFT_RIGHT mode plus setSecondaryMenu gives a left navigation pane and a right
	 * personal-center pane. A behind scroll scale of 0 keeps a menu still while the content slides
	 * over it, and a fade degree of 0.25 dims it partly.
	 */
	private void initSlideMenu() {
		// 初始化左右滑动菜单
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		setBehindContentView(R.layout.menu_left);
		sm.setSlidingEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.selector_mainshadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setBehindScrollScale(0.0f);
		sm.setFadeDegree(0.25f);
		sm.setSecondaryMenu(R.layout.menu_right);
		sm.setSecondaryShadowDrawable(R.drawable.selector_mainshadow);

		pcFragment = new KSPersonCenterFragment();
		// The transactions are posted to the menu view's queue, so they run on a later pass of the
		// main looper, after setContentView and setBehindContentView have attached the frames they
		// replace into.
		sm.post(new Runnable() {
			public void run() {
				KSMainActivity.this.getSupportFragmentManager().beginTransaction()
							.replace(R.id.left_menu_frame, new KSLeftFragment())
							.commit();
				KSMainActivity.this.getSupportFragmentManager().beginTransaction()
							.replace(R.id.right_menu_frame, pcFragment)
							.commit();
				KSFragmentModel fragmentModel = mControlCenter.getFragmentModel(R.id.seekadvice);
				switchContent(R.id.seekadvice,fragmentModel);
			}
		});
	}

	private void initData() {
	}
	
	/**
	 * Swaps the content frame to fragment.mFragment, closes any open menu, sets the title and
	 * picks the right action-bar icon for resId. curId and curContent are updated first, so later
	 * clicks already see the new section.
	 */
	public void switchContent(final int resId, KSFragmentModel fragment) {
		curId = resId;
		curContent = fragment.mFragment;
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, curContent).commit();

		// showContent is posted 50 ms later rather than called inline, so the menu closes after
		// the commit has been queued.
		Handler h = new Handler();
	    h.postDelayed(new Runnable() {
	        public void run() {
	        	getSlidingMenu().showContent();
	        }
	    }, 50);
	    
	    titleText.setText(fragment.mTitle);
	    // The icon tells what actionbar_right does in clickHandler. Search icon: mycircle and
	    // healthtip open a search screen. Location icon: nearhospital and nearpharmacy open a map.
	    // Center icon: the other listed sections open the secondary menu. Any unlisted id keeps
	    // the previous icon.
	    switch (curId) {
	    case R.id.seekadvice:
	    	rightIcon.setImageResource(R.drawable.navigation_center);
	    	break;
	    case R.id.mycircle:
	    	rightIcon.setImageResource(R.drawable.navigation_search);
	    	break;
	    case R.id.seektest:
	   		rightIcon.setImageResource(R.drawable.navigation_center);
	   		break;
	    case R.id.healthtip:
	   		rightIcon.setImageResource(R.drawable.navigation_search);
	   		break;
	    case R.id.seekbaike:
	   		rightIcon.setImageResource(R.drawable.navigation_center);
	   		break;
	    case R.id.drugstore:
	   		rightIcon.setImageResource(R.drawable.navigation_center);
	   		break;
	    case R.id.assaycheck:
	   		rightIcon.setImageResource(R.drawable.navigation_center);
	   		break;
	    case R.id.nearhospital:
	   		rightIcon.setImageResource(R.drawable.navigation_location);
	   		break;
	    case R.id.nearpharmacy:
	   		rightIcon.setImageResource(R.drawable.navigation_location);
	   		break;
	    default:
	    	break;
	    }
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A connectivity change re-probes both hosts only when a network is connected. The two
			// results go to KSHttp.setAvail; a lost network only logs.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				boolean connected = KSUIUtil.isNetworkConnected(context);
				if (connected) {
					KSLog.print("main网络监测===可用");
					// The probes connect with a timeout, so they run off the main thread.
					new Thread(new Runnable() {
						public void run() {
							boolean isAvail1 = isAvailable(KSStringUtil.getHost("http://medical.clinicapp.example:83"));
							boolean isAvail2 = isAvailable(KSStringUtil.getHost("http://medical2.clinicapp.example:83"));
							KSLog.print("main主界面===isAvail1:"+isAvail1+"  isAvail2:"+isAvail2);
							KSHttp.setAvail(isAvail1, isAvail2);
						}
					}).start();
				} else {
					KSLog.print("main网络监测===不可用");
				}
			} else if ("login".equals(action) || "infoChange".equals(action)) {
				pcFragment.initView();
			} else if ("logout".equals(action)) {
				pcFragment.initView();
			} else if ("exit".equals(action)) {
				// doExit sends this action, so this activity finishes here as well as in doExit.
				finish();
			}
		}
	};

	/**
	 * Opens a TCP connection to host on port 83 with a 2000 ms timeout. It returns true only if
	 * connect succeeds. Any exception, such as an unresolved name, a refused connection or a
	 * timeout, gives false. For example, an unreachable host blocks for about 2 s and then yields
	 * false, so the two probes in the receiver can take about 4 s together.
	 */
	private boolean isAvailable(String host) {
	    try {
	        SocketAddress sockaddr = new InetSocketAddress(host, 83);
	        Socket sock = new Socket();
	        int timeoutMs = 2000;
	        try {
	        	sock.connect(sockaddr, timeoutMs);
	        } finally {
	        	sock.close();
	        }
	        return true;
	    } catch(Exception e) {
	        return false;
	    }
	}
	
	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate so the system stops delivering broadcasts to
		// a destroyed activity.
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Camera output file returned by KSUIUtil.openCameraActivity in the picker dialog.
	 * onActivityResult checks that it exists before uploading.
	 */
	private File file;
	/**
	 * Local path of the photo to upload, taken from the camera file or the gallery extra, and read
	 * later by doUpload's worker thread.
	 */
	private String path;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
	 * runs there. It receives the parameters that doUpload's worker thread built. Null means the
	 * photo could not be prepared: the dialog is dismissed and a failure toast shown. Otherwise
	 * doRequest runs, and its onFinish dismisses the dialog.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			RequestParams params = (RequestParams) msg.obj;
			if (params == null) {// the photo could not be read, nothing is sent
				progressDialog.dismiss();
				KSToast.showErrorMessage(KSMainActivity.this, getString(R.string.comm_failure));
				return false;
			}
			doRequest(params);
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			if (requestCode == 400) {//拍照返回
				if (file != null && file.exists()) {
					path = file.getPath();
					Uri uri = Uri.parse("file://" + path);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					doUpload();
				}
			} else {
				if (intent != null) {
					if (requestCode == 300) {//相册返回
						Bundle bundle = intent.getExtras();
						if (bundle != null) {
							path = bundle.getString("singlepath");
							doUpload();
						}
					} else {
						if (resultCode == 500) {
							KSMyCircleFragment fragment = (KSMyCircleFragment)curContent;
							@SuppressWarnings("unchecked")
							Map<String, Object> obj = (Map<String, Object>) intent.getSerializableExtra("data");
							if (obj != null) {
								@SuppressWarnings("unchecked")
								List<Map<String, Object>> results = (List<Map<String, Object>>) obj.get("data");
								fragment.refreshList(results);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			KSLog.printException("main主界面===onActivityResult", e);
		}
	}

	/**
	 * Returns at once when offline, before the dialog is shown. The worker thread builds the form
	 * with userId and image0, a reduced copy from KSUIUtil.getSmallFile. A null file or any
	 * exception sets params to null. The result always reaches the handler, so the dialog is
	 * closed on every path.
	 */
	private void doUpload() {
		if (notNetwork()) {
			return;
		}
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				RequestParams params = new RequestParams();
				params.put("userId", KSLocalMemory.getInstance().getUserId());
				try {
					File file = KSUIUtil.getSmallFile(path, "image.jpg");
					if (file == null) {
						params = null;
					} else {
						params.put("image0", file);
					}
				} catch (Exception e) {
					KSLog.printException("上传头像 ", e);
					params = null;
				}
				Message msg = new Message();
				msg.obj = params;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Posts the form to the upload endpoint. statusCode 8 is treated as success, and result is
	 * then the stored photo path. That path is written into the cached user map under photo and
	 * saved to local files and memory, and the personal-center icon is reloaded through
	 * ImageLoader. Other codes go to KSToast by number. onFinish dismisses the dialog after both
	 * success and failure.
	 */
	private void doRequest(RequestParams params) {
		KSHttp.post("/app/appuser/uploadphoto.htm", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String, Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					if (code == 8) {
						String path = KSStringUtil.getString(map.get("result"));
						Map<String, Object> user = KSLocalMemory.getInstance().getUserInfo();
						user.put("photo", path);
						List<Map<String, Object>> allUsers = KSLocalFile.getInstance().getAllUsers(KSMainActivity.this);
						// 第三方登录的用户不在列表中，不能替换首位的手机账号
						if (allUsers.size() > 0 && allUsers.get(0).get("userName").equals(user.get("userName"))) {
							allUsers.remove(0);
							allUsers.add(0, user);
						}
						KSLocalFile.getInstance().saveAllUsers(KSMainActivity.this, allUsers);
						KSLocalFile.getInstance().saveLastUser(KSMainActivity.this, user);
						KSLocalMemory.getInstance().setUserInfo(user);

						ImageView imageView = (ImageView) findViewById(R.id.pc_icon);
						String iconUrl = KSStringUtil.getImageUrl(path);

						ImageLoader.getInstance().displayImage(iconUrl, imageView, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
					} else {
						KSToast.showErrorMessage(KSMainActivity.this, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSMainActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}

			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(KSMainActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			
			public void onFailure(Throwable e, String string) {
				super.onFailure(e, string);
				KSToast.showErrorMessage(KSMainActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		
		});
	}

	/**
	 * Layout-wired onClick for the action bar, menus and section views. The first switch acts on
	 * the clicked view's id. A second pass below then forwards the same click by curId when
	 * seekbaike or assaycheck is shown, so one click can be handled twice.
	 */
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.searchButton:
			// The search box is found inside the current fragment's view, so every section that
			// shows searchButton must contain a searchText view.
			EditText text = (EditText)curContent.getView().findViewById(R.id.searchText);
			
			String searchWord = KSStringUtil.getString(text.getText());
			// seektest filters its list in place and accepts an empty word. Every other section
			// rejects an empty word with a toast before opening a results screen.
			if (curId == R.id.seektest) {
				KSSeekTestListView seekListView = (KSSeekTestListView)curContent.getView().findViewById(R.id.listView);
				seekListView.refreshData(searchWord);
				KSUIUtil.hideKeyboard(this, text);
				return;
			}
			if (KSStringUtil.isEmpty(searchWord)) {
				KSToast.showEmptySearchMessage(this);
				return;
			}
			
			KSUIUtil.hideKeyboard(this, text);
			
			Map<String, Object> data;
			switch (curId) {
			case R.id.seekadvice:
				KSLog.print("main主界面===疾病咨询查询");
				// Only this section clears the box after a search; the others leave the typed word
				// in place.
				text.setText("");
				data = new HashMap<String, Object>();
				data.put("query", searchWord);
				KSUIUtil.openActivity(this, data, KSHospitalListActivity.class);
				break;
			case R.id.seekbaike:
				KSLog.print("main主界面===疾病百科");
				data = new HashMap<String, Object>();
				data.put("diseaseName", getString(R.string.title_searchresult));
				data.put("query", searchWord);
				KSUIUtil.openActivity(this, data, KSBaikeCaseActivity.class);
				break;
			case R.id.drugstore:
				KSLog.print("main主界面===药品库");
				data = new HashMap<String, Object>();
				data.put("query", searchWord);
				data.put("typeName", getString(R.string.title_searchresult));
				KSUIUtil.openActivity(this, data, KSDrugActivity.class);
				break;
			case R.id.assaycheck:
				KSLog.print("main主界面===化验检测");
				data = new HashMap<String, Object>();
				data.put("query", searchWord);
				data.put("title", getString(R.string.title_searchresult));
				KSUIUtil.openActivity(this, data, KSAssayCheckActivity.class);
				break;
			default:
				break;
			}
			break;
		case R.id.actionbar_left:
			toggle();
			break;
		// What this button does depends on curId and matches the icon switchContent chose.
		// Sections without a case open the right personal-center menu.
		case R.id.actionbar_right:
			switch (curId) {
			case R.id.mycircle:
				KSLog.print("main主界面===我的圈子查询");
				KSUIUtil.openActivity(this, null, KSCircleSearchActivity.class);
				break;
			case R.id.healthtip:
				KSLog.print("main主界面===健康贴士查询");
				KSUIUtil.openActivity(this, null, KShealthTipQueryActivity.class);
				break;
			case R.id.nearhospital:
				KSLog.print("main主界面===附近医院位置");
				KSNearHospitalFragment nFragment = (KSNearHospitalFragment)curContent;
				List<Map<String, Object>> nDatas = nFragment.getDatas();
				Map<String,Object> nMap = new HashMap<String, Object>();
				nMap.put("list", nDatas);
				nMap.put("title", getString(R.string.main_nearhospital));
				KSUIUtil.openActivity(this, nMap, KSMultiPoiActivity.class);
				break;
			case R.id.nearpharmacy:
				KSLog.print("main主界面===附近药店位置");
				KSNearPharmacyFragment pFragment = (KSNearPharmacyFragment)curContent;
				List<Map<String, Object>> pDatas = pFragment.getDatas();
				Map<String,Object> pMap = new HashMap<String, Object>();
				pMap.put("list", pDatas);
				pMap.put("title", getString(R.string.main_nearpharmacy));
				KSUIUtil.openActivity(this, pMap, KSMultiPoiActivity.class);
				break;
			default:
				showSecondaryMenu();
				break;
			}
			break;
		// A null user info means nobody is logged in, so the login screen opens instead of the
		// photo picker. Picking the camera stores the returned file in file for onActivityResult.
		case R.id.pc_icon:
			if (KSLocalMemory.getInstance().getUserInfo() == null) {
				KSUIUtil.openActivity(this, null, KSLoginActivity.class, true);
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.comm_picsource));
			builder.setNegativeButton(getString(R.string.comm_cancle), null);
			String[] items = new String[] { getString(R.string.comm_camera), getString(R.string.comm_album) };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						file = KSUIUtil.openCameraActivity(KSMainActivity.this);
						break;
					case 1://单张相册
						KSUIUtil.openSingleGalleryActivity(KSMainActivity.this);
						break;
					default:
						break;
					}
				}
			});
			builder.create().show();
			break;
		case R.id.pc_desc:
			if (KSLocalMemory.getInstance().getUserInfo() == null) {
				KSUIUtil.openActivity(this, null, KSLoginActivity.class, true);
				break;
			}
			KSUIUtil.openActivity(this, null, KSPcInfoActivity.class, true);
			break;
		case R.id.text1:
			KSUIUtil.openActivity(this, null, KSAdviceRecordActivity.class);
			break;
		case R.id.text2:
			// Opens the ask records in askMode 2 for the current user id.
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("askMode", 2);
			obj.put("askModeId", KSLocalMemory.getInstance().getUserId());
			KSUIUtil.openActivity(this, obj, KSAskRecordActivity.class, true);
			break;
		case R.id.text3:
			KSUIUtil.openActivity(this, null, KSTopicRecordActivity.class, true);
			break;
		case R.id.text4:
			KSUIUtil.openActivity(this, null, KSFavoursActivity.class, true);
			break;
		}
		
		// Second pass for section views. While seekbaike is shown, every click is passed to the
		// KSSeekBaikeView if it is present. For assaycheck, tabText1 to tabText10 map to typeId 1
		// to 10. For example, tabText3 labelled X opens KSAssayCheckActivity with typeId "3" and
		// typeName and title X. Any other view leaves typeId at -1, data stays null and nothing
		// opens.
		if (curId == R.id.seekbaike) {
			KSSeekBaikeView seekBaike = (KSSeekBaikeView)this.findViewById(R.id.baikeView);
			if (seekBaike != null) {
				seekBaike.clickHandler(view);
			}
		} else if (curId == R.id.assaycheck) {
			
			Map<String, Object> data = null;
			KSLog.print("main主界面=====  id:  "+id);
			if (view instanceof TextView) {
				TextView textView = (TextView)view;
				int typeId = -1;
				
				switch (id) {
				case R.id.tabText1:
					typeId = 1;
					break;
				case R.id.tabText2:
					typeId = 2;
					break;
				case R.id.tabText3:
					typeId = 3;
					break;
				case R.id.tabText4:
					typeId = 4;
					break;
				case R.id.tabText5:
					typeId = 5;
					break;
				case R.id.tabText6:
					typeId = 6;
					break;
				case R.id.tabText7:
					typeId = 7;
					break;
				case R.id.tabText8:
					typeId = 8;
					break;
				case R.id.tabText9:
					typeId = 9;
					break;
				case R.id.tabText10:
					typeId = 10;
					break;
				}
				if (typeId > 0) {
					data = new HashMap<String, Object>();
					data.put("typeId", KSStringUtil.getString(typeId));
					String typeName = KSStringUtil.getString(textView.getText()); 
					data.put("typeName", typeName);
					data.put("title", typeName);
				}
			}
			KSLog.print("main主界面=====  data:  "+data);
			if (data != null) {
				KSUIUtil.openActivity(this, data, KSAssayCheckActivity.class);
			}
		}
	}

	/**
	 * Returns true and shows the no-network toast when offline; callers treat true as a reason to
	 * abort.
	 */
	protected boolean notNetwork() {
		if (!KSUIUtil.isNetworkConnected(this)) {
			KSToast.showNoNetworkMessage(this);
			return true;
		}
		return false;
	}

	/**
	 * Layout-wired onClick for the settings items. A manual update check goes through doUpdate
	 * with isAuto false, so a current version and failures are reported. Clearing the cache
	 * empties both ImageLoader's memory and disc caches. Sharing builds the content from the
	 * cached share text and opens the share UI with the cached share key.
	 */
	public void settingClick(View view) {
		switch (view.getId()) {
		case R.id.checkupdate:
			KSLog.print("系统设置===检查更新");
			if (notNetwork()) {
				break;
			}
			doUpdate(false);
			break;
		case R.id.clearcache:
			KSLog.print("系统设置===清除缓存");
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			KSToast.showToastBottom(this, getString(R.string.success_clear));
			break;
		case R.id.recommend:
			KSLog.print("系统设置===精品推荐");
			KSUIUtil.openActivity(this, null, MyRecommendActivity.class);
			break;
		case R.id.share:
			KSLog.print("系统设置===分享好友");
			
			ShareContent mPageContent = new ShareContent(getString(R.string.comm_share),KSLocalMemory.getInstance().getShareContent(), "http://health.clinicapp.example/");
			SocialShare.getInstance(this, KSLocalMemory.getInstance().getBaiduShareKey()).show(getWindow().getDecorView(), mPageContent,
					SocialShare.UIWidgetStyle.DEFAULT, new KSShareListener(this));
			break;
		case R.id.advice:
			KSLog.print("系统设置===反馈意见");
			KSUIUtil.openActivity(this, null, KSSuggestActivity.class, true);
			break;
		case R.id.newfeature:
			KSLog.print("系统设置===新版特性");
			KSUIUtil.openActivity(this, null, KSNewFeatureActivity.class);
			break;
		case R.id.aboutus:
			KSLog.print("系统设置===关于我们");
			KSUIUtil.openActivity(this, null, KSAboutUsActivity.class);
			break;
		case R.id.website:
			KSLog.print("系统设置===公司官网");
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("title", getString(R.string.pc_website));
			obj.put("url", "http://www.clinicapp.example/");
			KSUIUtil.openActivity(this, obj, KSWebViewActivity.class);
			break;
		}
	}
	
	/**
	 * Posts the version name and platform. A statusCode of 8 yields a result map in which repType
	 * 3 means expired and repType 2 means an update is available. Both show a dialog whose ok
	 * starts KSDownApkTask with the link and its last path segment. Any other repType counts as
	 * current. isAuto suppresses every toast, but never the dialogs.
	 */
	private void doUpdate(final boolean isAuto) {
		RequestParams params = new RequestParams();
		params.put("v", getString(R.string.app_versionName));
		params.put("t", "Android");
		KSHttp.post("/app/appuser/checkupdateversion.htm", params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject object) {
				try {
					Map<String, Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					if (code == 8) {
						@SuppressWarnings("unchecked")
						Map<String, Object> versionInfo = (Map<String, Object>)map.get("result");
						final int resType = KSStringUtil.getInt(versionInfo.get("repType"));
						final String url = KSStringUtil.getString(versionInfo.get("updateLink"));
						// Takes the text after the last slash: a link ending in /name.apk gives
						// name.apk. A link with no slash gets index -1, so the whole link becomes
						// the file name.
						final String fileName = url.substring(url.lastIndexOf("/")+1);
						if (resType == 3) {
							// Only ok is overridden: it starts the download and then defers to the
							// base dialog's own ok behaviour.
							new KSAlertDialog(KSMainActivity.this, KSMainActivity.this.getString(R.string.pc_checkupdate), KSMainActivity.this.getString(R.string.comm_ver_expired), KSMainActivity.this.getString(R.string.comm_download), KSMainActivity.this.getString(R.string.comm_cancleupdate)) {
								@Override
								public void ok() {
									new KSDownApkTask(KSMainActivity.this, 1, fileName, url).start();
									super.ok();
								};
							};
						} else if (resType == 2) {
							new KSAlertDialog(KSMainActivity.this, KSMainActivity.this.getString(R.string.pc_checkupdate), KSMainActivity.this.getString(R.string.comm_ver_update), KSMainActivity.this.getString(R.string.comm_updatenow), KSMainActivity.this.getString(R.string.comm_cancleupdate)) {
								@Override
								public void ok() {
									new KSDownApkTask(KSMainActivity.this, 1, fileName, url).start();
									super.ok();
								};
							};
						} else if (!isAuto) {
							KSToast.showToastBottom(KSMainActivity.this, KSMainActivity.this.getString(R.string.comm_ver_latest));
						}
					} else if (!isAuto) {
						KSToast.showErrorMessage(KSMainActivity.this, code);
					}
				} catch (Exception e) {
					if (!isAuto) {
						KSToast.showErrorMessage(KSMainActivity.this, KSMainActivity.this.getString(R.string.comm_failure));
					}
					KSLog.printException(TAG, e);
				}
			}

			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				if (!isAuto) {
					KSToast.showErrorMessage(KSMainActivity.this, KSMainActivity.this.getString(R.string.comm_failure));
				}
				KSLog.printException(TAG, e);
			}
			
			public void onFailure(Throwable e, String string) {
				super.onFailure(e, string);
				if (!isAuto) {
					KSToast.showErrorMessage(KSMainActivity.this, KSMainActivity.this.getString(R.string.comm_failure));
				}
				KSLog.printException(TAG, e);
			}
			
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!getSlidingMenu().isMenuShowing() && !getSlidingMenu().isSecondaryMenuShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				KSToast.showToastBottom(this, getString(R.string.comm_logout));
				firstTime = secondTime;
				return true;
			} else {
				doExit();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Time of the last back press that showed the exit toast, in milliseconds from
	 * System.currentTimeMillis.
	 */
	private long firstTime = 0;
	
	/**
	 * Broadcasts exit to every registered listener, cancels the KSStringUtil timer and clears the
	 * in-memory session. It then finishes and ends the process, so nothing after this call runs.
	 */
	private void doExit() {
		KSUIUtil.sendBroadcast(this, "exit");
		KSStringUtil.cancleTimer();
		KSLocalMemory.getInstance().clearMemorty();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	/**
	 * Reports only the left menu; the right secondary menu is not checked.
	 */
	public boolean isMenuShown() {
		return getSlidingMenu().isMenuShowing();
	}
	
}
