/*
 * Shows the drugstore screen: it keeps the view built by the base class, fills the drug list in
 * it, and wires the search box so that releasing Enter opens KSDrugActivity with the query. An
 * empty query only shows a warning toast and stops there.
 */
package jalsavel.medical.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;

import jalsavel.medical.R;
import jalsavel.medical.activity.drugstore.KSDrugActivity;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.KSDrugstoreListView;

public class KSDrugStoreFragment extends KSBaseFragment{
	private View mView;
	public KSDrugStoreFragment(){
		super();
		super.resId = R.layout.main_drugstore;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
		// Keeps the inflated root so initView can look up children in it; getView() later returns
		// this same view.
		mView=super.onCreateView(inflater, container, savedInstanceState);
		return mView;
    }
	private void initView() {
		KSDrugstoreListView drugListView = (KSDrugstoreListView)mView.findViewById(R.id.listView);
		// Only a layout containing a KSDrugstoreListView with id listView gets initData called;
		// otherwise the list step is skipped.
		if(drugListView!=null){
			drugListView.initData();
		}
		
		
		final EditText searchText = (EditText) getView().findViewById(R.id.searchText);
		searchText.clearFocus();
		searchText.setHint(getResources().getString(R.string.hint_drugstore));
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 如果是回车键
					String searchword = KSStringUtil.getString(searchText.getText());

					// 验证是否输入搜索词
					if (KSStringUtil.isEmpty(searchword)) {
						KSToast.showEmptySearchMessage(getActivity());
						// Returning true consumes the key, so an empty search does nothing beyond
						// the toast.
						return true;
					}
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("query", searchword);
					// Unlike the other search screens, the result title goes under the key
					// typeName rather than title.
					paramMap.put("typeName", getString(R.string.title_searchresult));

					KSUIUtil.openActivity(getActivity(), paramMap, KSDrugActivity.class);
				}
				// After a launch the event is still reported as not handled.
				return false;
			}
		});
	}
	
}
