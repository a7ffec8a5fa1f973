/*
 * Loads every province with its cities on a background thread and passes the result to a handler,
 * which fills the group and child lists shown by the expandable list. Tapping a city finishes the
 * hosting activity with that city's map as the result. The adapter reads the same list objects
 * this view fills, so the display changes only after the lists are appended to and
 * notifyDataSetChanged is called.
 */
package jalsavel.medical.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.adapter.KSSelectListAdapter;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.local.KSLocalMemory;

public class KSSelectCityListView extends KSBaseListView implements ExpandableListView.OnChildClickListener{
	/**
	 * Shared by reference with the adapter: entry i of childs holds the children of group i, so
	 * the two lists are always appended together.
	 */
	private List<Map<String,Object>> groups = new ArrayList<Map<String,Object>>() ;
	private List<List<Map<String,Object>>> childs = new ArrayList<List<Map<String,Object>>>() ;
	private KSBaseListAdapter adapter ;

	public KSSelectCityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		adapter = new KSSelectListAdapter(context,groups,childs) ;
		
		this.setAdapter(adapter);
		this.setOnChildClickListener(this);
		
		initData();
	}
	
	@SuppressLint("HandlerLeak")
	public void initData(){
		// Made without a Looper argument, so messages run on the looper of the thread calling
		// initData (here the constructor's), keeping list changes off the worker thread.
		final Handler handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				List<Map<String,Object>> datas = (List<Map<String, Object>>) msg.obj ;
				for (Map<String, Object> data : datas) {
					if (data != null) {
						Map<String, Object> g = new HashMap<String, Object>() ;
						g.put("title", data.get("name")) ;
						groups.add(g) ;
						List<String> list = (List<String>) data.get("citys") ;
						List<Map<String, Object>> cs = new ArrayList<Map<String,Object>>() ;
						for (String city : list) {
							// Blank city names are dropped, so a province can still appear with an
							// empty child list.
							if (!KSStringUtil.isEmpty(city)) {
								Map<String, Object> c = new HashMap<String, Object>() ;
								c.put("title", city) ;
								cs.add(c) ;
							}
						}
						childs.add(cs) ;
					}
				}
				adapter.notifyDataSetChanged() ;
			}
		};
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				List<Map<String,Object>> datas = KSLocalMemory.getInstance().getAllCitys(context) ;
				Message msg = new Message();
				msg.obj = datas;
				handler.sendMessage(msg);
			}
			
		};
		new Thread(run).start() ;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Map<String,Object> data = (Map<String, Object>) adapter.getChild(groupPosition, childPosition) ;
		// For every group except the first two, the group's title is added to the child map under
		// "province"; this changes the map held in childs itself.
		if (groupPosition != 0 && groupPosition != 1) {
			Map<String,Object> group = (Map<String, Object>) adapter.getGroup(groupPosition) ;
			data.put("province", group.get("title")) ;
		}
		KSUIUtil.finishActivityForResult(context, data,200) ;
		return false;
	}
	
}
