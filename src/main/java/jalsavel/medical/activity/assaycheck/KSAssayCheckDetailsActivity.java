/*
 * Detail screen for one assay item. initView first fills the screen from the intent data through
 * reloadData. requestHttp posts assayId and query to the server, and a reply with statusCode 8
 * redraws the same views from its result map. The navigation bar's favourite icon reflects the
 * local favourites store and is redrawn after a login broadcast. Tapping the icon sends the
 * favourite request only when the device is online and a user is logged in.
 */
package jalsavel.medical.activity.assaycheck;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSFilletFrame;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 化验检测
 *
 *
 */
public class KSAssayCheckDetailsActivity extends KSBaseActivity {
	private String TAG = "化验检测---详情";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.assaycheck_details);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);
		// The request is sent here, before initView, but its callbacks run later on the main
		// thread. The reply therefore overwrites what initView drew from the intent data.
		doQuery();
	}

	private void doQuery() {
		requestHttp();
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			String title = KSStringUtil.getString(data.get("assayName"));
			setTitleValue(title);
			
			reloadData(data);
			initFavourButton();
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
	
	public void requestHttp() {
		// 无网络
		if(notNetwork()){
			return;
		}
				
		RequestParams params = new RequestParams();
		if(data != null){
			params.put("assayId", KSStringUtil.getString(data.get("assayId")));
			params.put("query", KSStringUtil.getString(data.get("query")));
		}
		
		KSHttp.post("/app/assays/load.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try{
					Map<String, Object> jsonMap = KSJson.toMap(response);
					int statusCode = KSStringUtil.getInt(jsonMap.get("statusCode"));
				
					// Only statusCode 8 counts as success; every other code is handed to
					// showErrorMessage.
					if(statusCode == 8){
						Map<String, Object> result = (Map<String, Object>) jsonMap.get("result");
						reloadData(result);
					}
					else{
						KSToast.showErrorMessage(KSAssayCheckDetailsActivity.this, statusCode);
					}
				}				
				catch(Exception ex){
					KSToast.showErrorMessage(KSAssayCheckDetailsActivity.this, KSAssayCheckDetailsActivity.this.getString(R.string.comm_failure));
					KSLog.printException(TAG, ex);
				}
				finally{
					// The dismiss sits in finally so the dialog closes whether or not the reply
					// was handled.
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSAssayCheckDetailsActivity.this, KSAssayCheckDetailsActivity.this.getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSAssayCheckDetailsActivity.this, KSAssayCheckDetailsActivity.this.getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
				progressDialog.dismiss();
			}

			// This runs after success and failure alike, so every path ends with the dialog
			// dismissed, even if a callback above threw before its own dismiss.
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * Fills the icon, name, type line and three text frames from one map. Because it is used for
	 * both the intent data and the server result, both must use the same keys: assayImg,
	 * assayName, assayType, assayContent, assayValue and assayUseful. A null map throws at the
	 * first get.
	 */
	public void reloadData(Map<String, Object> result) {
		KSLog.print(TAG + "=== result:" + result);
		
		// 头像
		ImageView icon = (ImageView) findViewById(R.id.icon);
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(result.get("assayImg")), icon);

		// 名称
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(KSStringUtil.getString(result.get("assayName")));

		// 提示
		Map<String, Object> typeMap = (HashMap<String, Object>)result.get("assayType");
		TextView tip = (TextView) findViewById(R.id.tip);
		String typeName = "";
		// Without an assayType entry the line shows only the label followed by the full-width
		// colon.
		if(typeMap != null){
			// The field may hold markup, so Html.fromHtml parses it before it is passed on as a
			// string.
			typeName = KSStringUtil.getString(Html.fromHtml(KSStringUtil.getString(typeMap.get("typeName"))));
		}
		tip.setText(getString(R.string.assaycheck_their) + "：" + typeName);

		// 基本信息
		KSFilletFrame basicInfo = (KSFilletFrame) findViewById(R.id.basicInfo);
		basicInfo.initData(R.string.assaycheck_basicInfo, KSStringUtil.getString(Html.fromHtml(KSStringUtil.getString(result.get("assayContent")))));
		
		// 正常值
		KSFilletFrame normalValue = (KSFilletFrame) findViewById(R.id.normalValue);
		normalValue.initData(R.string.assaycheck_normal, KSStringUtil.getString(Html.fromHtml(KSStringUtil.getString(result.get("assayValue")))));
		
		// 临床意义
		KSFilletFrame clinical = (KSFilletFrame) findViewById(R.id.clinical);
		clinical.initData(R.string.assaycheck_clinical, KSStringUtil.getString(Html.fromHtml(KSStringUtil.getString(result.get("assayUseful")))));
	}
	
	/**
	 * 初始化收藏按钮
	 */
	private void initFavourButton(){
		// 收藏
		ImageView rightButton = (ImageView) findViewById(R.id.navigationbar_right_image);
		// The 4 passed here must match the one passed to KSHttp.doFavour in clickHandler.
		// Otherwise the icon state and the tap would refer to different entries.
		boolean isFavour = KSLocalMemory.getInstance().isUserFavour(4, KSStringUtil.getString(data.get("assayId")));
		if(isFavour){
			rightButton.setImageResource(R.drawable.navigation_favour_on);
		}
		else{
			rightButton.setImageResource(R.drawable.navigation_favour_off);
		}
	}
	
	@Override
	protected void loginSuccess() {
		// After a login the current user's favourites may differ, so the icon is redrawn.
		initFavourButton();
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.navigationbar_right_image: {// 收藏
			KSLog.print(TAG + "===收藏");
			// notNetwork runs first and shows its toast when offline; checkLoginUser is called
			// only when the device is online.
			if((!notNetwork()) && (KSUIUtil.checkLoginUser(this))){
				KSHttp.doFavour(this, 4, KSStringUtil.getString(data.get("assayId")), (ImageView) findViewById(R.id.navigationbar_right_image));
			}
			break;
		}
		default:{
			super.clickHandler(view);
			break;
		}
		}
	}
}
