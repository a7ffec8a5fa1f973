package jalsavel.medical.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 主界面内容的基类，子类在构造方法中设置布局resId
 */
public class KSBaseFragment extends Fragment {
	/**布局**/
	protected int resId;

	public KSBaseFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(resId, container, false);
	}
}
