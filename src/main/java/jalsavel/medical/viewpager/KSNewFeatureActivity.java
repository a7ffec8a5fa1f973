/*
 * Shows a portrait, full-screen, swipeable run of six fixed layout pages with a dot indicator
 * under them. onCreate builds one fragment per layout, hands the list to the pager's adapter and
 * binds the indicator to that pager. The start button, handled in clickHandler, then ends the
 * screen.
 */
package jalsavel.medical.viewpager;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import jalsavel.medical.KSCrashHandler;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSUIUtil;

public class KSNewFeatureActivity extends FragmentActivity{
	private PageIndicator mIndicator;
	private KSNewFeatureFragmentAdapter mAdapter;
	private ViewPager mPager;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏  
		KSUIUtil.hideStatusBar(this);
		KSCrashHandler.getInstance().init(this);
		setContentView(R.layout.viewpager_newfeature);
		try {
			// Action bar calls exist only from API 11. Any exception while hiding it is swallowed,
			// so the pages still load.
			if (KSUIUtil.SDK >= 11){
				getActionBar().hide();
			}
		}catch (Exception e){
		}
		
		// List order is the page order in the pager.
		List<KSNewFeatureFragment> datas = new ArrayList<KSNewFeatureFragment>();
		datas.add(new KSNewFeatureFragment(R.layout.newfeature1));
		datas.add(new KSNewFeatureFragment(R.layout.newfeature2));
		datas.add(new KSNewFeatureFragment(R.layout.newfeature3));
		datas.add(new KSNewFeatureFragment(R.layout.newfeature4));
		datas.add(new KSNewFeatureFragment(R.layout.newfeature5));
		datas.add(new KSNewFeatureFragment(R.layout.newfeature6));
		mAdapter = new KSNewFeatureFragmentAdapter(getSupportFragmentManager(), datas);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}
	
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.start:
			// The key is the app version name string itself. Only the first tap for a given
			// version name stores the flag and opens the main activity. If the key already exists,
			// the screen just closes.
			if (!KSSharedPrefers.contains(this, this.getString(R.string.app_versionName))){
				KSSharedPrefers.putValue(this, this.getString(R.string.app_versionName), true);
				KSUIUtil.openActivity(this, null, KSMainActivity.class);
			}
			finish();
			break;
		}
	}

}
