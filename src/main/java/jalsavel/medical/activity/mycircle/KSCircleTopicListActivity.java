/*
 * Shows the topic list of one circle and lets the user narrow it by a status filter and a sort
 * order, chosen in a panel that is inflated on demand. doQuery writes both fields into the
 * inherited data map and hands that map to the list view. initData does the first load, and
 * doFilter, doSort and onActivityResult reload. The title and search buttons toggle the panel, a
 * touch on the list hides it, and each filter or sort choice closes it. Result code 600 from the
 * publish screen resets both choices and reloads.
 */
package jalsavel.medical.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.listview.mycircle.KSCircleTopicListView;

public class KSCircleTopicListActivity extends KSBaseActivity{
	
	private static final String TAG = "圈子话题activity";
	
	/**
	 * Holds the list and, at child index 1, the search panel while it is shown.
	 */
	private LinearLayout mainLayout;//主要组件
	/**
	 * Null until the first showSearchView call; after that the same instance is detached and
	 * reattached rather than inflated again.
	 */
	private LinearLayout searchView;//搜索组件
	private String circleId;//圈子id
	/**
	 * Sent as status; clickHandler and doFilter only ever set 0, 2 or 4.
	 */
	private int filter;//查询过滤器
	/**
	 * Sent as sort; the code only sets lastReplyDate or createDate.
	 */
	private String sort;//排序
	private KSCircleTopicListView listView;//话题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The layout is set and both views are looked up before super.onCreate is called, so
	    // mainLayout and listView are assigned by the time it runs.
	    setContentView(R.layout.mycircle_topiclist);
	    mainLayout = (LinearLayout) findViewById(R.id.main_layout);
	    listView = (KSCircleTopicListView) findViewById(R.id.listView);
	    listView.setOnTouchListener(new View.OnTouchListener() {//设置触摸监听事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(searchView != null) {
					mainLayout.removeView(searchView);//移除搜索view组件
				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and takes
				// taps while the panel is hidden.
				return false;
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		// With an empty groupId, initView shows neither the title icon nor the edit image, and a
		// title click opens no panel.
		circleId = KSStringUtil.getString(data.get("groupId"));
		filter = 0;//查询参数
		sort = "lastReplyDate";//排序默认按最后回复时间
		// The first load goes through listView.initData; later reloads use listView.doQuery.
		doQuery(true);
	}
	
	private void doQuery(boolean isFirst) {
		/** 更新圈子话题查询的的过滤数据 **/
		data.put("status", filter + "");
		data.put("sort", sort);
		if(isFirst) {
			listView.initData(data);
		} else {
			listView.doQuery(data);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			if(KSStringUtil.isNotEmpty(circleId)) {
				findViewById(R.id.navigationbar_icon).setVisibility(View.VISIBLE);//显示标题图标
			}
			/** 修改title数据信息 **/
			String title = KSStringUtil.getString(data.get("groupName"));
			if(KSStringUtil.isNotEmpty(title)) {
				setTitleValue(title);//设置标题
			} else {
				setTitleValue(getString(R.string.title_searchresult));
			}

			/** 更改添加话题的按钮显示 **/
			if(KSStringUtil.isNotEmpty(circleId)) {
				((ImageView)findViewById(R.id.navigationbar_right_image)).setImageResource(R.drawable.navigation_edit);
			}
			
		} catch (Exception ex) {
			KSLog.printException(TAG, ex);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned Intent together with result code 600 triggers the reload, and the fields
		// go back to their defaults first, so the list shows every status ordered by last reply.
		if(data != null) {
			if(resultCode == 600) {//刷新列表
				filter = 0;
				sort = "lastReplyDate";
				doQuery(false);
			}
		}
	}

	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		if(id == R.id.navigationbar_center) {//点击标题
			KSLog.print(TAG + "===点击标题");
			if(!KSStringUtil.isEmpty(circleId)) {//圈子id不为空时显示搜索组件
				showSearchView();//显示搜索组件
			}
		} else if(id == R.id.navigationbar_right_image) {//发布话题
			KSLog.print(TAG + "===点击发布话题");
			Map<String, Object> obj = new HashMap<String, Object>();
			// Only the circle id is passed to the publish screen.
			obj.put("groupId", data.get("groupId"));
			KSUIUtil.openActivityForResult(KSCircleTopicListActivity.this, obj, KSCirclePublishActivity.class, true);
		} else if(id == R.id.all) {//全部
			KSLog.print(TAG + "===点击全部");
			// Each filter branch does nothing when that filter is already active, so tapping the
			// current choice neither reloads nor closes the panel. Example: with filter 2, tapping
			// tuijian is ignored, while tapping all resets the title to groupName and calls
			// doFilter.
			if(filter != 0) {
				setTitleValue(KSStringUtil.getString(data.get("groupName")));//设置标题
				doFilter(id);
			}
		} else if(id == R.id.tuijian) {//推荐
			KSLog.print(TAG + "===点击推荐");
			if(filter != 2) {
				setTitleValue(getString(R.string.comm_jian));
				doFilter(id);
			}
		} else if(id == R.id.jinghua) {//精华
			KSLog.print(TAG + "===点击精华");
			if(filter != 4) {
				setTitleValue(getString(R.string.comm_jing));
				doFilter(id);
			}
		} else if(id == R.id.huifu) {//回复
			KSLog.print(TAG + "===点击最新回复");
			// Same guard for the sort: choosing the active sort again is ignored.
			if(!sort.equals("lastReplyDate")) {
				doSort(id);
			}
		} else if(id == R.id.fabiao) {//发表
			KSLog.print(TAG + "===点击最新发表");
			if(!sort.equals("createDate")) {
				doSort(id);
			}
		} else if(id == R.id.searchButton) {//搜索
			KSLog.print(TAG + "===点击搜索");
			// Toggles the panel before opening the search screen; if the panel was never created,
			// this inflates and shows it.
			showSearchView();
			KSUIUtil.openActivity(KSCircleTopicListActivity.this, null, KSCircleSearchActivity.class);
		} else {
			super.clickHandler(view);
		}
		
	}
	
	/** 根据过滤器过滤 **/
	private void doFilter(int curId) {
		// The buttons are looked up inside the panel, so without a panel nothing changes and no
		// query runs.
		if(searchView != null) {
			Button all, tuijian, jinghua;
			all = (Button) searchView.findViewById(R.id.all);
			tuijian = (Button) searchView.findViewById(R.id.tuijian);
			jinghua = (Button) searchView.findViewById(R.id.jinghua);
			// The chosen button gets the peru background and the other two the green one; all,
			// tuijian and jinghua set filter to 0, 2 and 4.
			switch (curId) {
				case R.id.all:
					all.setBackgroundResource(R.drawable.selector_buttonperu);
					tuijian.setBackgroundResource(R.drawable.selector_buttongreen);
					jinghua.setBackgroundResource(R.drawable.selector_buttongreen);
					filter = 0;
					break;
				case R.id.tuijian:
					all.setBackgroundResource(R.drawable.selector_buttongreen);
					tuijian.setBackgroundResource(R.drawable.selector_buttonperu);
					jinghua.setBackgroundResource(R.drawable.selector_buttongreen);
					filter = 2;
					break;
				case R.id.jinghua:
					all.setBackgroundResource(R.drawable.selector_buttongreen);
					tuijian.setBackgroundResource(R.drawable.selector_buttongreen);
					jinghua.setBackgroundResource(R.drawable.selector_buttonperu);
					filter = 4;
					break;
				default:
					break;
			}
			/** 然后根据过滤数据加载列表 **/
			doQuery(false);
			// The panel is attached while its buttons are being clicked, so this toggle removes it
			// after the reload.
			showSearchView();//更新搜索视图
		}
	}
	
	/** 根据排序规则排序 **/
	private void doSort(int curId) {
		if(searchView != null) {
			Button huifu, fabiao;
			huifu = (Button) searchView.findViewById(R.id.huifu);
			fabiao = (Button) searchView.findViewById(R.id.fabiao);
			// Same highlight scheme as doFilter for the two sort buttons; huifu sets lastReplyDate
			// and fabiao sets createDate.
			switch (curId) {
				case R.id.huifu:
					huifu.setBackgroundResource(R.drawable.selector_buttonperu);
					fabiao.setBackgroundResource(R.drawable.selector_buttongreen);
					sort = "lastReplyDate";
					break;
				case R.id.fabiao:
					huifu.setBackgroundResource(R.drawable.selector_buttongreen);
					fabiao.setBackgroundResource(R.drawable.selector_buttonperu);
					sort = "createDate";
					break;
				default:
					break;
			}
			/** 然后根据过滤数据加载列表 **/
			doQuery(false);
			showSearchView();//更新搜索视图
		}
	}
	
	/** 显示/隐藏搜索布局 **/
	private void showSearchView() {
		// The panel is in one of three states: never inflated, attached or detached. The first
		// call inflates it and inserts it after the first child of mainLayout. Later calls
		// alternately remove and reinsert the same view, so its button backgrounds carry over.
		if(searchView == null) {
			searchView = (LinearLayout) getLayoutInflater().inflate(R.layout.customui_topicsearch, null);
			mainLayout.addView(searchView, 1);
		} else if(searchView.getParent() != null) {//如果父组件不为空，则移除
			mainLayout.removeView(searchView);
		} else {
			mainLayout.addView(searchView, 1);
		}
	}

}
