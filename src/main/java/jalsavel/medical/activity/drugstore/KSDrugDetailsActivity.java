/*
 * Shows one drug's details. The inherited data map goes to KSDrugstoreDetailsListView along with
 * this activity, and its drugName entry becomes the title. Its drugId drives a favourite toggle in
 * the navigation bar. The toggle icon is read from KSLocalMemory when the view is set up and again
 * after a login succeeds. Tapping it calls KSHttp.doFavour with the same type code 3 and drugId
 * used for the lookup, so the two calls must stay in step.
 */
package jalsavel.medical.activity.drugstore;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.drugstore.KSDrugstoreDetailsListView;
import jalsavel.medical.local.KSLocalMemory;

/**
 * 药房--药品详情
 *
 */
public class KSDrugDetailsActivity extends KSBaseActivity {

	private String TAG ="药品--详情";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.drug_details);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG+"===data:"+data);
		this.doQuery();
	}
	
	private void doQuery(){
		KSDrugstoreDetailsListView listView=(KSDrugstoreDetailsListView)findViewById(R.id.listView);
		listView.initData(this,data);
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Any failure reading data or finding the button is only logged, leaving the title or icon
		// as it was.
		try {
			String title=KSStringUtil.getString(data.get("drugName"));
			setTitleValue(title);
			initFavourButton();
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
	
	/**
	 * 初始化收藏按钮状态
	 */
	private void initFavourButton() {
		ImageView rightButton = (ImageView) findViewById(R.id.navigationbar_right_image);
		boolean isFavour =KSLocalMemory.getInstance().isUserFavour(3, KSStringUtil.getString(data.get("drugId")));
		if (isFavour) {
			rightButton.setImageResource(R.drawable.navigation_favour_on);
		} else {
			rightButton.setImageResource(R.drawable.navigation_favour_off);
		}
	}
	
	/**
	 * Refreshes the icon after a login so it reflects what KSLocalMemory holds at that point.
	 */
	@Override
	protected void loginSuccess() {
		this.initFavourButton();
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.navigationbar_right_image:
			KSLog.print(TAG + "===收藏");
			// The request is sent only when notNetwork() returns false and checkLoginUser accepts
			// the user; the icon view is passed along with the code and id.
			if(!this.notNetwork() && KSUIUtil.checkLoginUser(KSDrugDetailsActivity.this)) {
				KSHttp.doFavour(KSDrugDetailsActivity.this, 3, 
						KSStringUtil.getString(data.get("drugId")), (ImageView)findViewById(R.id.navigationbar_right_image));
			}
			break;
		default:
			super.clickHandler(view);
			break;
		}
	}
	
	
}
