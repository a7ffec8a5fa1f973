/*
 * Shows the auxiliary-test search screen, which filters its own list in place rather than opening
 * another activity. Releasing Enter passes the typed text to the list's refreshData, and any
 * exception during that is swallowed.
 */
package jalsavel.medical.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.listview.KSSeekTestListView;

/**
 * @ClassName: KSSeekTestFragment
 * @Description: 辅助检测搜索
 */
public class KSSeekTestFragment extends KSBaseFragment{

	public KSSeekTestFragment() {
		super();
		resId = R.layout.main_seektest;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	private void initView() {
		final EditText searchText = (EditText) getView().findViewById(R.id.searchText);
		searchText.clearFocus();
		// Hint text comes from the hint_seektest string resource.
		searchText.setHint(getResources().getString(R.string.hint_seektest));
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try{
					// Matching only the up event keeps one press from refreshing the list twice.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 如果是回车键
						// No empty check here: an empty query is passed to refreshData as well.
						String searchword = KSStringUtil.getString(searchText.getText());
						KSSeekTestListView seekListView = (KSSeekTestListView) getView().findViewById(R.id.listView);
						// The list is looked up on each key press, so the fragment's view must
						// still exist.
						seekListView.refreshData(searchword);
					}
				}catch (Exception e) {
				}
				// Always reported as not handled, whether or not a refresh ran.
				return false;
			}
		});
	}
}
