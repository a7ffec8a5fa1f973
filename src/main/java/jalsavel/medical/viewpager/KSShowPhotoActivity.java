/*
 * Full-screen photo viewer that pages through a list of image URLs passed in the intent, starting
 * at a given index. A tap on the pager, a tap on a photo and the back key all go through doClose.
 * doClose either just finishes or, when deleting is allowed, returns the adapter's remaining URLs
 * as the result with code 300. Deleting is offered in the options menu only when the candelete
 * extra is set.
 */
package jalsavel.medical.viewpager;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.KSCrashHandler;
import jalsavel.medical.R;
import jalsavel.medical.comm.KSUIUtil;

public class KSShowPhotoActivity extends FragmentActivity{
	private PageIndicator mIndicator;
	private KSShowPhotoFragmentAdapter mAdapter;
	private ViewPager mPager;
	
	//是否删除配置
	private boolean canDelete;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏  
		KSUIUtil.hideStatusBar(this);
		KSCrashHandler.getInstance().init(this);
		setContentView(R.layout.viewpager_showphoto);
		try {
			if (KSUIUtil.SDK >= 11){
				getActionBar().hide();
			}
		}catch (Exception e){
		}
		
		// Expects the extras data (the URL list), curIndex and candelete; a missing int or boolean
		// reads as 0 or false.
		Bundle bundle = getIntent().getExtras();
		List<String> urls = bundle.getStringArrayList("data");
		int curIndex = bundle.getInt("curIndex");
		canDelete = bundle.getBoolean("candelete");
		
		mAdapter = new KSShowPhotoFragmentAdapter(getSupportFragmentManager(),urls);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Set after the indicator is bound to the pager, so the pager moves to the starting page.
		mIndicator.setCurrentItem(curIndex);
		mPager.setOnTouchListener(new View.OnTouchListener() {
			private float pointX;
			private float pointY;
			private int tolerance = 50;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pointX = event.getX();
					pointY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// A release within 50 px of the press on both axes counts as a tap and closes
					// the viewer. Down at (100, 200) and up at (140, 230) closes; up at (160, 200)
					// is a swipe. The bounds are strict, so exactly 50 px away is not a tap.
					boolean isAclickX = pointX + tolerance > event.getX()
							&& pointX - tolerance < event.getX();
					boolean isAclickY = pointY + tolerance > event.getY()
							&& pointY - tolerance < event.getY();
					if (isAclickX && isAclickY) {
						doClose();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the pager, so swiping still pages.
				return false;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu, so the delete items are reachable only when candelete was
		// set.
		if (!canDelete){
			return false;
		}

		getMenuInflater().inflate(R.menu.menu,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Map<String, Object> data = new HashMap<String, Object>();
		switch (item.getItemId()){

		case R.id.remove_allpage:
			data.put("data", new ArrayList<String>());
			KSUIUtil.finishActivityForResult(this, data,300);
			break;
		case R.id.remove_page:
			int curItem = mPager.getCurrentItem();
			int totalItem = mAdapter.getCount();
			// The last photo is not removed from the pager. Deleting it returns an empty list at
			// once, the same as removing all.
			if (totalItem==1){
				data.put("data", new ArrayList<String>());
				KSUIUtil.finishActivityForResult(this, data,300);
				return true;
			}
			mAdapter.removeItem(curItem);
			// Redrawn so the dot count follows the adapter.
			mIndicator.notifyDataSetChanged();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doClose();
		}
		return super.onKeyUp(keyCode, event);
	}

	//点击关闭
	public void doClose(){
		if (canDelete){
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("data", mAdapter.getUrls());
			KSUIUtil.finishActivityForResult(this, data,300);
		}else{
			finish();
		}
	}
}
