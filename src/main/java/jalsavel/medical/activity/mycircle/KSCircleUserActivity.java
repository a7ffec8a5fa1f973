/*
 * Shows one user's profile header above a list view, both fed from the inherited data map:
 * initData hands the map to the list view, and initView fills the header.
 */
package jalsavel.medical.activity.mycircle;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.mycircle.KSCircleUserListView;

public class KSCircleUserActivity extends KSBaseActivity{
	
	private static final String TAG = "用户话题activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.mycircle_user);
	    super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		doQuery();
	}
	
	private void doQuery() {
		KSCircleUserListView listView = (KSCircleUserListView) findViewById(R.id.listView);
		listView.initData(data);
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			ImageView pcIcon;
			TextView pcNickName, pcCity;
			pcIcon = (ImageView) findViewById(R.id.pc_icon);
			pcNickName = (TextView) findViewById(R.id.pc_nickname);
			pcCity = (TextView) findViewById(R.id.pc_city); 
			
			// With no data, the header falls back to the app name, a placeholder avatar and a
			// login prompt; otherwise the nickname fills both the title and the name field.
			if(data == null) {//如果数据为空，则显示默认信息
				setTitleValue(getString(R.string.app_name));//设置标题
				pcIcon.setImageResource(R.drawable.placeholder_pc);//设置头像
				pcNickName.setText(getString(R.string.pc_mycount));
				pcCity.setText(getString(R.string.pc_clicklogin));
			} else {
				setTitleValue(KSStringUtil.getString(data.get("nickName")));//设置标题
				// KSStringUtil.getImageUrl turns the photo value into a URL, and Universal Image
				// Loader loads it asynchronously with options built around placeholder_pc.
				String iconUrl = KSStringUtil.getImageUrl(data.get("photo"));
				ImageLoader.getInstance().displayImage(iconUrl, pcIcon, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
				pcNickName.setText(KSStringUtil.getString(data.get("nickName")));
				pcCity.setText(KSStringUtil.getString(data.get("location")));
			}
			
		} catch (Exception ex) {
			KSLog.printException(TAG, ex);
		}
	}

}
