/*
 * Shows a pull-to-refresh, load-more expandable list of diseases grouped under pinyin titles, with
 * an alphabetical side index. initData stores the query map, and every refresh or load-more posts
 * it to the disease query endpoint. A response with status code 8 is passed to reloadData, which
 * merges the page into the parallel lists groups, childs and groupsNames and keeps every group
 * expanded. draw builds the index string from the group titles for the adapter and IndexScroller.
 * Touches reach the scroller first, and only unconsumed ones scroll the list.
 */
package jalsavel.medical.listview.baike;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekbaike.KSBaikeDetailsActivity;
import jalsavel.medical.adapter.baike.KSBaikeCaseListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.HeaderView;
import jalsavel.medical.listview.KSBaseListView;
import jalsavel.medical.view.IndexScroller;

import org.json.JSONObject;

/**
 * @Description: 疾病百科 --病情 列表 控件
 */

public class KSBaikeCaseListView extends KSBaseListView implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, KSBaseListView.IXListViewListener {

	private static final String TAG = "疾病百科 --病情 列表";

	private Map<String, Object> data;
	/**
	 * totalSize starts at 20 so hasMore is true before any response; curPage holds the page number
	 * the server last reported.
	 */
	private int totalSize = 20, curPage = 1;

	private IndexScroller mScroller = null;

	private GestureDetector mGestureDetector = null;

	private List<Map<String, Object>> groups;
	private List<List<Map<String, Object>>> childs;
	private KSBaikeCaseListAdapter adapter;

	/**
	 * Holds the group titles in the same order as groups and childs, so indexOf(title) gives the
	 * matching child list.
	 */
	private List<String> groupsNames;

	public KSBaikeCaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPullRefreshEnable(true);// 打开下拉刷新
		setPullLoadEnable(true);// 打开加载更多
		setXListViewListener(this);

		groups = new ArrayList<Map<String, Object>>();
		childs = new ArrayList<List<Map<String, Object>>>();

		headerView = new HeaderView(this, R.layout.listitem_expandheader); // 自定义Header

		adapter = new KSBaikeCaseListAdapter(context, groups, childs);

		setAdapter(adapter);

		setOnChildClickListener(this); // 监听二级条目的点击事件
		setOnGroupCollapseListener(this); // 监听 一级 是否收拉的事件

		// The scroller stays hidden until draw finds at least one non-empty group title.
		if (mScroller == null) { // 索引跳转
			mScroller = new IndexScroller(context, this);
			mScroller.setAdapter(adapter);
			mScroller.hide();
		}
	}

	public void initData(Map<String, Object> data) {
		this.data = data;
		firstLoad();
	}

	@Override
	public void onRefresh() {
		requestHttp();
	}

	@Override
	public void onLoadMore() {
		KSLog.print(TAG + " ===== "+hasMore());
		// When nothing is left, didFinish still has to be called to end the load-more state.
		if (hasMore()) {
			requestHttp(true);
		} else {
			KSToast.showNoMoreMessage(context);
			didFinish();
		}
	}

	/**
	 * 判断是否还有更多
	 * 
	 * @return
	 */
	public boolean hasMore() {
		// Counts loaded child rows across all groups, e.g. groups of 5, 8 and 7 give 20, which
		// with totalSize 20 returns false.
		int size = 0;
		if (childs != null) {
			for (List<Map<String, Object>> child : childs) {
				size += child.size();
			}
		}
		KSLog.print(TAG + " =====" + "size: " + size + "  totalSize: " + totalSize);
		return size < totalSize;
	}

	private void requestHttp() {
		requestHttp(false);
	}

	private void requestHttp(boolean isLoadMore) {
		// Without a network the refresh or load-more indicator is ended at once and no request is
		// sent.
		if (notNetwork(context)) {
			didFinish();
		} else {

			RequestParams params = new RequestParams();
			// A non-empty "query" is sent in place of "queryName", never both.
			if (data != null) {
				String query = KSStringUtil.getString(data.get("query"));
				if(KSStringUtil.isNotEmpty(query)){
					params.put("query", KSStringUtil.getString(query));
				}else{
					params.put("queryName", KSStringUtil.getString(data.get("queryName")));
				}
			}

			if (isLoadMore) {
				// Asks for the page after the last one received, e.g. curPage 2 sends "3"; a
				// refresh always restarts at page 1.
				params.put("curPage", KSStringUtil.getString(curPage + 1));
			} else {
				params.put("curPage", "1");
			}

			KSHttp.post("/app/diseases/query.htm", params, new JsonHttpResponseHandler() {
				public void onSuccess(JSONObject object) {
					try {
						// 将数据转为 Map数组
						Map<String, Object> map = KSJson.toMap(object);

						int code = KSStringUtil.getInt(map.get("statusCode"));

						// Only status code 8 is treated as success; any other code shows an error
						// and hides the index.
						if (code == 8) {
							Map<String, Object> result = (Map<String, Object>) map.get("result");
							reloadData(result,isLoadMore); // 刷新数据

						} else {
							KSToast.showErrorMessage(context, code);
							if (mScroller != null) {
								mScroller.hide();
							}
						}

						// Footer visibility is recomputed after every response, so a failed page
						// still shows the footer while rows remain to load.
						if (hasMore()) {
							showFooterView();
						} else {
							hideFooterView();
						}

					} catch (Exception e) {
						KSToast.showErrorMessage(context, context.getResources().getString(R.string.comm_failure));
						KSLog.printException(TAG, e);
						if (mScroller != null) {
							mScroller.hide();
						}
					} finally {
						progressDialog.dismiss();
						didFinish();
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject obj) {
					// didFinish is left to onFinish, which the handler calls after a failure as
					// well.
					super.onFailure(e, obj);
					KSToast.showErrorMessage(context, getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);

					progressDialog.dismiss();
				}

				public void onFailure(Throwable e, String string) {
					super.onFailure(e, string);
					KSToast.showErrorMessage(context, getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);

					progressDialog.dismiss();
				}

				public void onFinish() {
					super.onFinish();

					progressDialog.dismiss();
					didFinish();
				};
			});
		}
	}

	private void reloadData(Map<String, Object> map,boolean isLoadMore) {
		if (groupsNames == null) {
			groupsNames = new ArrayList<String>();
		}
		
		// A refresh replaces the list, while load-more appends to it.
		if(!isLoadMore){
			groups.clear();
			childs.clear();
			groupsNames.clear();
		}
		
		curPage = KSStringUtil.getInt(map.get("curPage")); // 当前是第几页
		totalSize = KSStringUtil.getInt(map.get("total")); // 获得总数

		List<Map<String, Object>> result = (List<Map<String, Object>>) map.get("curPageDatas");

		for (Map<String, Object> data : result) {
			String title = KSStringUtil.getString(data.get("pinyin"));

			List<Map<String, Object>> contentList = (ArrayList<Map<String, Object>>) data.get("diseases");

			// A title already present means a group continued from an earlier page, e.g. "B" with
			// 3 rows on page 1 and 2 on page 2 becomes one group of 5.
			int index = groupsNames.indexOf(title);

			if (index != -1) {
				List<Map<String, Object>> srcList = childs.get(index);
				if (srcList != null) {
					srcList.addAll(contentList);
				}
			} else {
				HashMap<String, Object> group = new HashMap<String, Object>();
				group.put("pinyin", title);

				groupsNames.add(title);

				groups.add(group);

				childs.add(contentList);
			}
		}

		// 所有数据初始化为  --》一级 列表是展开状态
		for (int i = 0; i < groups.size(); i++) {
			expandGroup(i);
			headerView.onGroupClick(i); // 获得所有的 一级菜单 ，当在头部显示其中的一个的时候，会显示不同的数据
		}

		adapter.notifyDataSetChanged();

		invalidate(); // 重置控件

		checkData(groups.size() > 0);
	}

	/** 二级菜单的点击事件 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Map<String, Object> data = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);

		// 进入到疾病百科的 详情列表
		KSUIUtil.openActivity(context, data, KSBaikeDetailsActivity.class);

		// Returning false leaves the click unconsumed after the details activity is opened.
		return false;
	}

	// 展开一级列表
	@Override
	public void onGroupCollapse(int groupPosition) {
		// Re-expanding immediately means a group can never stay collapsed.
		expandGroup(groupPosition);
	}

	/** 画边界条 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		try {
			if (mScroller != null) {
				if (canvas != null) {
					if (groups != null && groups.size() > 0) {
						// Titles are joined in group order, e.g. "A", "B", "C" give "ABC"; empty
						// titles are skipped.
						String mSections = ""; // 索引值
						for (Map<String, Object> map : groups) {
							String pinyin = KSStringUtil.getString(map.get("pinyin"));
							if (KSStringUtil.isNotEmpty(pinyin)) {
								mSections += pinyin;
							}
						}

						if (KSStringUtil.isNotEmpty(mSections)) {
							adapter.setmSections(mSections); // 设置索引值
							mScroller.draw(canvas); // 画出索引值
							mScroller.show(); // 索引值显示
						}
					}
				}
			}
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	/** 边界索引的点击事件 */
	public boolean onTouchEvent(MotionEvent ev) {
		// The index gets the first chance at every touch; if it consumes one, the list does not
		// scroll.
		boolean handle = false;
		if (mScroller != null) {
			handle = mScroller.onTouchEvent(ev);
		}

		if (handle) {
			return true;
		} else {
			// 快速滑动时显示索引
			if (mGestureDetector == null) {
				mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						mScroller.show();
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
			}
			mGestureDetector.onTouchEvent(ev);
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Always returning true routes every touch to this view's onTouchEvent instead of the row
	 * views.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null) {
			// The scroller needs the new size to position its index bar.
			mScroller.onSizeChanged(w, h, oldw, oldh);
		}
	}

}
