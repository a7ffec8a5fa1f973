/*
 * Shows a doctor's average rating, review count and list of reviews, and lets the user write a new
 * review. initData hands the inherited data map to KSDoctorScoreListView, and initView draws the
 * header from evalSum and evalNum in that map. The edit icon opens KSDoctorScoreActivity for a
 * result. When that returns with code 400 and an intent, the list is queried again and doRequest
 * reloads the doctor record, replacing data and redrawing the header.
 */
package jalsavel.medical.activity.seekadvice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import jalsavel.medical.listview.seekadvice.KSDoctorScoreListView;

import org.json.JSONObject;

// 问医生评价详情activity
public class KSDoctorScoreListActivity extends KSBaseActivity {

	private static final String TAG = "问医生评价详情activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seekadvice_doctor_scorelist);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		doQuery(true);
	}
	
	/**
	 * The first call lets the list view set itself up from data; later calls ask it to query again
	 * with the current data.
	 */
	private void doQuery(boolean isFirst) {
		KSDoctorScoreListView listView = (KSDoctorScoreListView) findViewById(R.id.listView);
		if (isFirst) {
			listView.initData(data);
		} else {
			listView.doQuery(data);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(getString(R.string.title_scorelist));
			
			ImageView rightButton = (ImageView) findViewById(R.id.navigationbar_right_image);
			rightButton.setImageResource(R.drawable.navigation_edit);
			
			initViewData();
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
	
	public void initViewData(){
		RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
		TextView times = (TextView) findViewById(R.id.times);
		
		// Missing or zero values leave 0 stars, which also avoids dividing by a zero count.
		double evalSum = KSStringUtil.getDouble(data.get("evalSum"));
		double evalNum = KSStringUtil.getDouble(data.get("evalNum"));
		double middle = 0;
		if (evalSum != 0 && evalNum != 0) {
			// The average is rounded up to the next half star: evalSum 17 over evalNum 4 is 4.25,
			// times 2 is 8.5, ceil gives 9, halved is 4.5 stars.
			middle = Math.ceil(evalSum/evalNum*2)/2;
		}
		ratingBar.setRating(KSStringUtil.getFloat(middle));
		
		// evalNum is cut to a whole number for the text, so 4.0 shows as 4.
		times.setText("共有" + Double.valueOf(evalNum).intValue() + "次评论,以下评论纯属个人意见,与本站立场无关");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null intent with result code 400, the code the score screen closes with on
		// success, triggers the reload.
		if (data != null) {
			if (resultCode == 400) {
				doQuery(false);
				doRequest();
			}
		}
	}
	
	private void doRequest() {
		RequestParams params = new RequestParams();
		String docId = KSStringUtil.getString(data.get("docId"));
		// Without a docId nothing is requested and the header keeps its current values.
		if (KSStringUtil.isEmpty(docId)) {
			return;
		} else {
			params.put("docId", docId);
			// 获取医生详情
			KSHttp.post("/app/doctor/load.htm", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						Map<String, Object> root = KSJson.toMap(json);
						int statusCode = KSStringUtil.getInt(root.get("statusCode"));
						if (statusCode == 8) {
							// The whole data map is replaced by the server's result object, so the
							// header and the next review read docId, evalSum and evalNum from it.
							KSDoctorScoreListActivity.this.data = (Map<String, Object>) root.get("result");
							KSDoctorScoreListActivity.this.initViewData();
						} else {
							KSToast.showErrorMessage(KSDoctorScoreListActivity.this, statusCode);
						}
					} catch (Exception e) {
						KSToast.showErrorMessage(KSDoctorScoreListActivity.this, getString(R.string.comm_failure));
						KSLog.printException(TAG, e);
					}
				}
				@Override
				public void onFailure(Throwable e, JSONObject json) {
					super.onFailure(e, json);
					KSToast.showErrorMessage(KSDoctorScoreListActivity.this,getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
				@Override
				public void onFailure(Throwable e, String s) {
					super.onFailure(e, s);
					KSToast.showErrorMessage(KSDoctorScoreListActivity.this,getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		if (id == R.id.navigationbar_right_image) {
			KSLog.print(TAG + "===点击我要评价按钮");
			// Passes the current data map, which carries the docId that the score screen posts
			// with the review.
			KSUIUtil.openActivityForResult(this, data, KSDoctorScoreActivity.class, true);
		} else {
			super.clickHandler(view);
		}
	}

}
