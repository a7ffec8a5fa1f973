/*
 * Shows the encyclopedia search screen. Releasing Enter in the search box opens
 * KSBaikeCaseActivity with the query and a search-result title under diseaseName, or shows a toast
 * when the query is empty. Any exception raised while handling a key is caught and dropped.
 */
package jalsavel.medical.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekbaike.KSBaikeCaseActivity;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

public class KSSeekBaikeFragment extends KSBaseFragment{

	public KSSeekBaikeFragment() {
		super();
		resId = R.layout.main_seekbaike;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	private void initView() {
		final EditText searchText = (EditText) getView().findViewById(R.id.searchText);
		searchText.clearFocus();
		// Hint and listener are set only when the layout has a view with id searchText.
		if(searchText!=null){
			searchText.setHint(getResources().getString(R.string.hint_baike));
			searchText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Any exception inside is swallowed, and the method then falls through to
					// return false.
					try{
						if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 如果是回车键
							String searchword = KSStringUtil.getString(searchText.getText());

							// 验证是否输入搜索词
							if (KSStringUtil.isEmpty(searchword)) {
								KSToast.showEmptySearchMessage(getActivity());
								// Consumes the key, so an empty query stops at the toast.
								return true;
							}

							Map<String, Object> paramMap = new HashMap<String, Object>();
							// The search-result title string is passed under the diseaseName key,
							// read from the activity's resources.
							paramMap.put("diseaseName", getActivity().getString(R.string.title_searchresult));
							paramMap.put("query", searchword);
							KSUIUtil.openActivity(getActivity(), paramMap, KSBaikeCaseActivity.class);
						}
					}catch (Exception e) {
					}
					// Reached after a launch or a caught exception, so the event is then reported
					// as not handled.
					return false;
				}
			});
		}

	}

}
