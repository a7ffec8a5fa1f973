/*
 * Lists hospitals filtered by department, city and a search word, all kept in the inherited data
 * map that KSHospitalListView queries. initView fills the title from deptName, the right button
 * from the saved city and the search box from any incoming query. Tapping the title or the city
 * button opens a picker for a result, and onActivityResult merges the pick into data and reloads.
 * A search, from the button or the Enter key, stores the word under query and reloads the same
 * way.
 */
package jalsavel.medical.activity.seekadvice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.activity.KSSelectCityActivity;
import jalsavel.medical.activity.KSSelectKeshiActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.seekadvice.KSHospitalListView;
import jalsavel.medical.local.KSLocalMemory;

// 找医院activity
public class KSHospitalListActivity extends KSBaseActivity {
	
	private static final String TAG = "找医院activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seekadvice_hospital);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		doQuery(true);
	}
	
	/**
	 * The first load lets the list view set itself up from data; each later change asks it to
	 * query again with the updated data.
	 */
	private void doQuery(boolean isFirst) {
		KSHospitalListView listView = (KSHospitalListView) findViewById(R.id.listView);
		if (isFirst) {
			listView.initData(data);
		} else {
			listView.doQuery(data);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			findViewById(R.id.navigationbar_icon).setVisibility(View.VISIBLE);

			// With no deptName the title falls back to the select-department prompt string.
			String keshi = KSStringUtil.getString(data.get("deptName"));
			if (KSStringUtil.isEmpty(keshi)) {
				keshi = getString(R.string.comm_selectkeshi);
			}
			setTitleValue(keshi);
			// The city saved under the location key wins; the current city from local memory is
			// only the fallback.
			String city = KSSharedPrefers.getValue(this, "location", KSLocalMemory.getInstance().getCity());

			Button rightButton = (Button) findViewById(R.id.navigationbar_right_button);
			rightButton.setText(city);
			rightButton.setVisibility(View.VISIBLE);
			
			EditText searchText = (EditText) findViewById(R.id.searchText);
			searchText.setHint(getResources().getString(R.string.hint_search_seekadvice));
			searchText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacts only to the key-up of Enter, so one press searches once; returning
					// doSearch's flag consumes the key only when the box is empty.
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						return doSearch();
					}
					return false;
				}
			});
			String searchWord = KSStringUtil.getString(data.get("query"));
			if (KSStringUtil.isNotEmpty(searchWord)) {
				searchText.setText(searchWord);
				// An incoming query is shown in the box with the cursor placed after its last
				// character.
				searchText.setSelection(searchWord.length());
			}
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			// Result 100 merges every key of the returned map into data, overwriting same-named
			// filters, and uses its title as the new screen title.
			if (resultCode == 100) {
				Map<String, Object> obj = (Map<String, Object>) intent.getSerializableExtra("data");
				if (obj != null) {
					data.putAll(obj);
					setTitleValue(KSStringUtil.getString(data.get("title")));
					doQuery(false);
				}
			} else if (resultCode == 200) {
				// Result 200 takes the returned title as the city, saves it under location for
				// later launches, puts it in data as city and shows it on the button.
				Map<String, Object> obj = (Map<String, Object>) intent.getSerializableExtra("data");
				if (obj != null) {
					String city = KSStringUtil.getString(obj.get("title"));
					KSSharedPrefers.putValue(this, "location", city);
					data.put("city", city);
					Button rightButton = (Button) findViewById(R.id.navigationbar_right_button);
					rightButton.setText(city);
					doQuery(false);
				}
			}
		}
	}
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		if (id == R.id.navigationbar_center) {
			KSLog.print(TAG + "===点击标题");
			KSUIUtil.openActivityForResult(this, null, KSSelectKeshiActivity.class);
		} else if (id == R.id.navigationbar_right_button) {
			KSLog.print(TAG + "===点击提问");
			KSUIUtil.openActivityForResult(this, null, KSSelectCityActivity.class);
		} else if (id == R.id.searchButton) {
			KSLog.print(TAG + "===点击查询");
			doSearch();
		} else {
			super.clickHandler(view);
		}
	}
	
	private boolean doSearch(){
		boolean flag = false;
		EditText text = (EditText) findViewById(R.id.searchText);
		String searchWord = KSStringUtil.getString(text.getText());
		// An empty word shows a toast and returns true; a filled one hides the keyboard and
		// returns false.
		if (KSStringUtil.isEmpty(searchWord)) {
			KSToast.showEmptySearchMessage(this);
			flag = true;
		} else {
			KSUIUtil.hideKeyboard(this, text);
			// data is created when missing so the query word has somewhere to be stored before the
			// reload.
			if (data == null) data = new HashMap<String, Object>();
			data.put("query", searchWord);
			doQuery(false);
		}
		return flag;
	}
}
