/*
 * Shows the seek-advice search screen. Releasing Enter in the search box opens
 * KSHospitalListActivity with only the query as parameter. An empty query shows a warning toast
 * instead and consumes the key.
 */
package jalsavel.medical.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekadvice.KSHospitalListActivity;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

public class KSSeekAdviceFragment extends KSBaseFragment {

	public KSSeekAdviceFragment() {
		super();
		resId = R.layout.main_seekadvice;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only passes through to the base class.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after view creation, so getView() in initView returns the inflated layout.
		initView();
	}

	private void initView() {
		final EditText searchText = (EditText) getView().findViewById(R.id.searchText);
		// Drops focus from the search box when the screen opens.
		searchText.clearFocus();
		
		searchText.setHint(getResources().getString(R.string.hint_search_seekadvice));
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Filtering on ACTION_UP keeps a single press from firing twice, once for down and
				// once for up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 如果是回车键
					String searchword = KSStringUtil.getString(searchText.getText());

					// 验证是否输入搜索词
					if (KSStringUtil.isEmpty(searchword)) {
						KSToast.showEmptySearchMessage(getActivity());
						// The key is consumed here, so no further handling follows an empty
						// search.
						return true;
					}

					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("query", searchword);
					// Only the query is passed; no title parameter is set, unlike the other search
					// screens.
					KSUIUtil.openActivity(getActivity(), paramMap, KSHospitalListActivity.class);
				}
				// After a launch the event is still reported as not handled.
				return false;
			}
		});
	}
}
