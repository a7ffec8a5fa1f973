/*
 * Shows the hospital consultation records kept in local storage as the children of a single,
 * always-expanded group. Tapping a row opens the hospital detail screen with that record's map.
 * Long-pressing a row asks for confirmation, then deletes the record and reloads. The constructor
 * makes the `list` field the adapter's only child list, so reloadData refills that same object in
 * place and then notifies the adapter.
 */
package jalsavel.medical.listview.personcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekadvice.KSHospitalDetailActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.personcenter.KSAdviceRecordListAdapter;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAlertDialog;
import jalsavel.medical.listview.KSBaseListView;
import jalsavel.medical.local.KSLocalFile;

/**
 * 列表-咨询记录
 */
public class KSAdviceRecordListView extends KSBaseListView implements ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * This object is the adapter's child list for group 0, so it must be changed in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<Map<String, Object>>	list;

	private KSBaseListAdapter					adapter;

	public KSAdviceRecordListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The list has one group, holding an empty map. Its children list has index 0 aliased to
		// `list`.
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		Map<String, Object> group;

		group = new HashMap<String, Object>();
		groups.add(group);

		List<List<Map<String, Object>>> childs = new ArrayList<List<Map<String, Object>>>();
		list = new ArrayList<Map<String, Object>>();
		childs.add(list);

		adapter = new KSAdviceRecordListAdapter(context, groups, childs);
		setAdapter(adapter);

		setOnChildClickListener(this);

		this.setOnItemLongClickListener(this);

		// Expanding group 0 up front lets the records show without the user opening the group
		// first.
		expandGroup(0);
	}

	@SuppressWarnings("unchecked")
	public void reloadData() {

		try {
			// If reading the records throws, the catch below logs it and `list` keeps its earlier
			// contents.
			List<Map<String, Object>> datas = KSLocalFile.getInstance().getHospitalRecords(context);

			// Clearing before adding replaces the rows rather than appending, so repeated reloads
			// never duplicate records.
			list.clear();
			list.addAll(datas);

			adapter.notifyDataSetChanged();

			// Passes whether any record is present, so an empty store is reported as no data.
			checkData(list.size() > 0);
		} catch (Exception e) {
			KSLog.printException("获取咨询记录出错", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String, Object> obj = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
		KSUIUtil.openActivity(context, obj, KSHospitalDetailActivity.class);
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> viewGroup, View view, int position, long id) {
		// The row index is read from the tag stored under R.id.position rather than from
		// `position`. In an ExpandableListView, flat positions also count the group row.
		int index = KSStringUtil.getInt(view.getTag(R.id.position));
		@SuppressWarnings("unchecked")
		final Map<String, Object> obj = (Map<String, Object>) adapter.getChild(0, index);
		new KSAlertDialog(context, context.getString(R.string.comm_alert), context.getString(R.string.alert_delete)) {
			public void ok() {
				KSLocalFile.getInstance().removeHospitalRecord(KSAdviceRecordListView.this.context, obj);
				// Re-reading from local storage makes the list reflect the deletion.
				KSAdviceRecordListView.this.reloadData();

				super.ok();
			}
		};

		// Returns false, so the long click is reported as not consumed.
		return false;
	}

}
