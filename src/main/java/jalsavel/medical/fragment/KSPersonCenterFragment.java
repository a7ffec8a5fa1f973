/*
 * Fills the personal-center header from the user info kept in KSLocalMemory. With no user info it
 * shows a placeholder icon and a login prompt. Otherwise it loads the photo through Universal
 * Image Loader and shows the nickname and location. In developer mode the bottom line also carries
 * KSUIUtil.SDK in brackets.
 */
package jalsavel.medical.fragment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.local.KSLocalMemory;

/**
 * @ClassName: KSPersonCenterFragment
 * @Description: 个人中心
 */
public class KSPersonCenterFragment extends KSBaseFragment {
	
	public KSPersonCenterFragment() {
		super();
		resId = R.layout.main_personcenter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only passes through to the base class.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	/**
	 * Public, so callers can run it again to redraw the header with the current user info.
	 */
	public void initView() {
		ImageView pcIcon = (ImageView) getView().findViewById(R.id.pc_icon);
		TextView pcNickName = (TextView) getView().findViewById(R.id.pc_nickname);
		TextView pcCity = (TextView) getView().findViewById(R.id.pc_city);

		Map<String, Object> userInfo = KSLocalMemory.getInstance().getUserInfo();
		// A null map is treated as not logged in.
		if(userInfo == null){
			pcIcon.setImageResource(R.drawable.placeholder_pc);
			pcNickName.setText(getString(R.string.pc_mycount));
			if(KSStringUtil.ISDEVMODE){
				// Developer mode appends the SDK value in brackets, for example a prompt text P
				// with SDK value S shows as P[S].
				pcCity.setText(getString(R.string.pc_clicklogin)+"["+KSUIUtil.SDK+"]");
			}else{
				pcCity.setText(getString(R.string.pc_clicklogin));
			}
		}else{
			String iconUrl = KSStringUtil.getImageUrl(userInfo.get("photo"));
			// The same placeholder drawable is passed in the display options, so pcIcon shows it
			// while the photo loads.
			ImageLoader.getInstance().displayImage(iconUrl, pcIcon, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
			pcNickName.setText(KSStringUtil.getString(userInfo.get("nickName")));
			if(KSStringUtil.ISDEVMODE){//开发模式输出
				// Same bracketed SDK suffix as in the logged-out case, but after the stored
				// location.
				pcCity.setText(KSStringUtil.getString(userInfo.get("location"))+"["+KSUIUtil.SDK+"]");
			}
			else{
				pcCity.setText(KSStringUtil.getString(userInfo.get("location")));
			}
		}
	}
}
