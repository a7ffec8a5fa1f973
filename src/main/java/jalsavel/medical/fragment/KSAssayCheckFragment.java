/*
 * Shows the assay-check search screen: once the activity exists, it wires the search box so that
 * releasing Enter either warns about an empty query or opens KSAssayCheckActivity with the query
 * and a result title.
 */
package jalsavel.medical.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import jalsavel.medical.R;
import jalsavel.medical.activity.assaycheck.KSAssayCheckActivity;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

public class KSAssayCheckFragment extends KSBaseFragment {

	public KSAssayCheckFragment() {
		super();
		// Assigns the main_assaycheck layout to the inherited resId field.
		resId = R.layout.main_assaycheck;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view has been created, so getView() inside initView is available.
		initView();
	}
	
	private void initView() {
		final EditText searchText = (EditText) getView().findViewById(R.id.searchText);
		searchText.clearFocus();
		searchText.setHint(getResources().getString(R.string.hint_assaycheck));
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter sends both a down and an up event; matching only ACTION_UP makes one press
				// open the activity once.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 如果是回车键
					String searchword = KSStringUtil.getString(searchText.getText());

					// 验证是否输入搜索词
					if (KSStringUtil.isEmpty(searchword)) {
						KSToast.showEmptySearchMessage(getActivity());
						// Consumes the key so nothing else reacts to an Enter on an empty box.
						return true;
					}

					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("query", searchword);
					paramMap.put("title", getString(R.string.title_searchresult));
					KSUIUtil.openActivity(getActivity(), paramMap, KSAssayCheckActivity.class);
				}
				// Reached after a launch too, so the Enter event is still passed on as not
				// handled.
				return false;
			}
		});
	}
}
