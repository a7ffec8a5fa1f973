package jalsavel.medical.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览页面，可删除
 */
public class KSShowPhotoFragmentAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> urls;

	public KSShowPhotoFragmentAdapter(FragmentManager fm, List<String> urls) {
		super(fm);
		this.urls = new ArrayList<String>(urls);
	}

	@Override
	public Fragment getItem(int position) {
		return new KSShowPhotoFragment(urls.get(position));
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt after a removal, so the pager shows the remaining photos.
		return POSITION_NONE;
	}

	/**
	 * 删除一张图片
	 */
	public void removeItem(int position) {
		urls.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 当前的图片列表
	 */
	public ArrayList<String> getUrls() {
		return urls;
	}
}
