/*
 * Builds a two-level department picker from the departments held in KSLocalMemory: each department
 * is a group, and its children are that department followed by its sub-departments. Tapping any
 * child finishes the hosting activity with that child's map as the result under request code 100.
 * setData runs before the adapter is created, so the lists are already full when the adapter first
 * reads them.
 */
package jalsavel.medical.listview;

import android.content.Context;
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

public class KSSelectKeshiListView extends KSBaseListView implements ExpandableListView.OnChildClickListener{
	private List<Map<String,Object>> groups = new ArrayList<Map<String,Object>>() ;
	private List<List<Map<String,Object>>> childs = new ArrayList<List<Map<String,Object>>>() ;
	private KSBaseListAdapter adapter ;

	public KSSelectKeshiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setData() ;
		
		adapter = new KSSelectListAdapter(context,groups,childs) ;
		
		this.setAdapter(adapter);
		this.setOnChildClickListener(this);
	}
	
	public void setData(){
		List<Map<String,Object>> datas = KSLocalMemory.getInstance().getAllDepts();
		if(datas != null){
			for (Map<String, Object> data : datas) {
				if (data != null) {
					Map<String, Object> g = new HashMap<String, Object>() ;
					// Because "title" is set before putAll, a "title" key in the source map would
					// overwrite it.
					g.put("title", KSStringUtil.getString(data.get("deptName"))) ;
					g.putAll(data) ;
					// Only the group copy loses "subDepts"; the original map still holds it for
					// the loop below.
					g.remove("subDepts") ;
					groups.add(g) ;
					List<Map<String,Object>> list = (List<Map<String,Object>>) data.get("subDepts") ;
					List<Map<String,Object>> cs = new ArrayList<Map<String,Object>>() ;
					
					// The group map is also the first child, so picking child 0 selects the parent
					// department itself.
					cs.add(g) ;
					
					for (Map<String, Object> mp : list) {
						if (mp != null) {
							Map<String, Object> c = new HashMap<String, Object>() ;
							c.put("title", KSStringUtil.getString(mp.get("deptName"))) ;
							c.putAll(mp) ;
							cs.add(c) ;
						}
					}
					childs.add(cs) ;
				}
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Map<String,Object> data = (Map<String, Object>) adapter.getChild(groupPosition, childPosition) ;
		KSUIUtil.finishActivityForResult(context, data,100) ;
		return false;
	}
	
}
