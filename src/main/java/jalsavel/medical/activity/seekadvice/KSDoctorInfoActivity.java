/*
 * Shows a doctor's profile from the activity's data map and links to related screens. initView
 * sets the favourite icon and the header fields, and initData loads the list view. After network
 * and login checks, the favourite button calls KSHttp.doFavour with type 6 and the docId, passing
 * it the icon view. The other buttons open the consultation record, the rating form and the rating
 * list, each receiving the data map.
 */
package jalsavel.medical.activity.seekadvice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.activity.personcenter.KSAskRecordActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.seekadvice.KSDoctorInfoListView;
import jalsavel.medical.local.KSLocalMemory;

/**
 * 医生信息activity<br>
 * 1、显示医生信息<br>
 * 2、显示我要点评按钮
 */
public class KSDoctorInfoActivity extends KSBaseActivity {

	private static final String TAG = "医生信息activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seekadvice_doctor_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		doQuery();
	}

	private void doQuery() {
		KSDoctorInfoListView listView = (KSDoctorInfoListView) findViewById(R.id.listView);
		listView.initData(data);
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(getString(R.string.title_expertinfo));
			initFavourButton();
			initViewData(null);
		}
		catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	/**
	 * 获取收藏并显示收藏图标
	 */
	private void initFavourButton() {
		ImageView rightButton = (ImageView) findViewById(R.id.navigationbar_right_image);
		//获取值
		boolean isFavour = KSLocalMemory.getInstance().isUserFavour(6, KSStringUtil.getString(data.get("docId")));
		if (isFavour) {
			rightButton.setImageResource(R.drawable.navigation_favour_on);
		}
		else {
			rightButton.setImageResource(R.drawable.navigation_favour_off);
		}
	}

	/**
	 * Passing null redraws from the current data. A non-null map first replaces data, which later
	 * clicks and list queries also use.
	 */
	public void initViewData(Map<String, Object> docInfo) {
		if (docInfo != null) {
			data = docInfo;
		}

		ImageView icon = (ImageView) findViewById(R.id.icon);
		TextView name = (TextView) findViewById(R.id.name);
		TextView position = (TextView) findViewById(R.id.position);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
		TextView consulttime = (TextView) findViewById(R.id.consulttime);
		TextView goodat = (TextView) findViewById(R.id.goodat);
		TextView hospital = (TextView) findViewById(R.id.hospital);
		//设置值
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(data.get("icon")), icon);
		name.setText(KSStringUtil.getString(data.get("docName")));
		position.setText(KSStringUtil.getString(data.get("position")));
		consulttime.setText(getString(R.string.form_consulttime) + KSStringUtil.getString(data.get("answerNum")));
		goodat.setText(getString(R.string.form_goodat) + KSStringUtil.getString(data.get("expert")));
		hospital.setText(KSStringUtil.getString(data.get("hospital")));
		double sum = KSStringUtil.getDouble(data.get("evalSum"));
		double num = KSStringUtil.getDouble(data.get("evalNum"));
		//处理评价星级图片的显示
		double rate = 0;
		// Uses the same half-star rounding as the detail screen. For example, evalSum 14 and
		// evalNum 4 give 3.5, doubled to 7, ceil 7, so 3.5 stars.
		if (sum != 0 && num != 0) {
			rate = Math.ceil(sum / num * 2) / 2;//向上取到半颗星
		}
		ratingBar.setRating(KSStringUtil.getFloat(rate));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a result that carries an intent and has result code 400 reloads the list from data.
		if (intent != null && resultCode == 400) {
			doQuery();
		}
	}

	@Override
	protected void loginSuccess() {
		initFavourButton();
	}

	@Override
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.navigationbar_right_image://收藏
			KSLog.print(TAG + "===收藏");
			if (notNetwork()) {
				return;
			}

			//验证收藏
			if (KSUIUtil.checkLoginUser(this)) {
				KSHttp.doFavour(this, 6, KSStringUtil.getString(data.get("docId")), (ImageView) findViewById(R.id.navigationbar_right_image));
			}
			break;
		case R.id.record://咨询记录
			KSLog.print(TAG + "===咨询记录");
			// The record screen receives askMode 1, this doctor's id as askModeId, and the whole
			// doctor map as doctorInfo.
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("askMode", 1);
			obj.put("askModeId", KSStringUtil.getString(data.get("docId")));
			obj.put("doctorInfo", data);
			KSUIUtil.openActivity(this, obj, KSAskRecordActivity.class);
			break;
		case R.id.doscore://我要点评
			KSLog.print(TAG + "===我要点评");
			// Opened for a result so that onActivityResult can reload the list when it returns.
			KSUIUtil.openActivityForResult(this, data, KSDoctorScoreActivity.class, true);
			break;
		case R.id.scorelist://患者点评列表
			KSLog.print(TAG + "===患者点评");
			KSUIUtil.openActivity(this, data, KSDoctorScoreListActivity.class);
			break;
		default:
			super.clickHandler(view);
		}
	}
}
