package jalsavel.medical.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 新版特性页面
 */
public class KSNewFeatureFragmentAdapter extends FragmentPagerAdapter {
	private List<KSNewFeatureFragment> fragments;

	public KSNewFeatureFragmentAdapter(FragmentManager fm, List<KSNewFeatureFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
