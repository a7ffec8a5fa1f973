/*
 * Keeps a pinned group header for an ExpandableListView. The header is inflated here, while the
 * owning list measures it, draws it and calls onLayout with the group and child of its top row.
 * onLayout picks one of three states and places the header, and while the header is visible it can
 * take taps on its own area. onGroupClick and headerViewClick keep a per-group status map.
 * setHeaderViewWidthAndHeight must run after the view is measured, because layout and touch checks
 * use the stored size.
 */
package jalsavel.medical.listview;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import java.util.HashMap;

public class HeaderView {
	
	private View view;
	
	private int viewWidth;
	
	private int viewHeight;
	
	private boolean viewVisible;
	
	private boolean canTouch;
	
	/**
	 * -1 matches no state, so the first onLayout call always lays the header out at the top.
	 */
	private int viewOldState = -1;
	
	private HeaderViewInterface adapter;
	
	/**
	 * Groups never stored read as 0; 1 marks a group this class treats as expanded, and 0 marks
	 * one treated as collapsed.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	
	private float mDownX;
	
	private float mDownY;
	
	private ExpandableListView listView;
	
	public static final int HEADER_GONE = 0;
	
	public static final int HEADER_VISIBLE = 1;
	
	public static final int HEADER_PUSHED_UP = 2;
	
	public HeaderView(ExpandableListView listView, int xmlResId, boolean canTouch){
		this.canTouch = canTouch;
		this.listView = listView;
		// Attaching is off, so the view is not a child of the list, and the list draws it itself.
		view = LayoutInflater.from(listView.getContext()).inflate(xmlResId, listView, false);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		listView.setFadingEdgeLength(0);
		listView.requestLayout();
	}
	
	public HeaderView(ExpandableListView listView, int xmlResId){
		this(listView,xmlResId,true);
	}
	
	public void setAdapter(HeaderViewInterface adapter){
		this.adapter = adapter;
	}
	
	/**
	 * Returns true when the header takes the touch and null when the list should handle it; it
	 * never returns false. A down inside the stored header size is kept, so the matching up can be
	 * checked as a tap.
	 */
	public Boolean onTouchEvent(MotionEvent ev){
		if(isHeaderViewVisible()){
			switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					mDownX = ev.getX();
					mDownY = ev.getY();
					if (mDownX <= viewWidth && mDownY <= viewHeight) {
						return true;
					}
				break;
				case MotionEvent.ACTION_UP:
					float x = ev.getX();
					float y = ev.getY();
					float offsetX = Math.abs(x - mDownX);
					float offsetY = Math.abs(y - mDownY);
					if (x <= viewWidth && y <= viewHeight && offsetX <= viewWidth && offsetY <= viewHeight) {
						headerViewClick();
						return true;
					}
				break;
			}
		}
		return null;
	}
	
	/**
	 * Does nothing when canTouch is false. Otherwise it toggles the group of the first visible row
	 * by its recorded status, then scrolls to that group.
	 */
	public void headerViewClick(){
		if (canTouch) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			long packedPosition = listView.getExpandableListPosition(firstVisiblePosition);
			int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
			if (getGroupClickStatus(groupPosition) == 1) {
				listView.collapseGroup(groupPosition);
				setGroupClickStatus(groupPosition, 0);
			} else {
				listView.expandGroup(groupPosition);
				setGroupClickStatus(groupPosition, 1);
			}
			listView.setSelectedGroup(groupPosition);
		}
	}
	
	public void onGroupClick(int groupPosition) {
		if (getGroupClickStatus(groupPosition) == 0) {
			setGroupClickStatus(groupPosition, 1);
		} else if (getGroupClickStatus(groupPosition) == 1) {
			setGroupClickStatus(groupPosition, 0);
		}
	}
	
	public void onLayout(int groupPosition, int childPosition) {
		int state = getHeaderState(groupPosition, childPosition);
		if (state != viewOldState) {
			viewOldState = state;
			view.layout(0, 0, viewWidth, viewHeight);
		}
		switch (state) {
			case HEADER_GONE: {
				viewVisible = false;
				break;
			}
			case HEADER_VISIBLE: {
				if (view.getTop() != 0) {
					view.layout(0, 0, viewWidth, viewHeight);
				}
				adapter.setHeaderData(view, groupPosition);
				viewVisible = true;
				break;
			}
			case HEADER_PUSHED_UP: {
				View firstView = listView.getChildAt(0);
				int bottom = firstView.getBottom();
				int headerHeight = view.getHeight();
				int y;
				// Example: a 60 px header and a first row ending at 40 px give y = -20, so the
				// header slides 20 px up.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
				} else {
					y = 0;
				}
				if (view.getTop() != y) {
					view.layout(0, y, viewWidth, viewHeight + y);
				}
				adapter.setHeaderData(view, groupPosition);
				viewVisible = true;
				break;
			}
		}
	}
	
	/**
	 * childPosition is -1 when the top row is the group row. Example with 3 children: child 2
	 * gives PUSHED_UP, and child 0 or 1 gives VISIBLE. The group row gives VISIBLE only if the
	 * group is expanded, and a group with no children always gives GONE.
	 */
	public int getHeaderState(int groupPosition, int childPosition) {
		int state = HEADER_GONE;
		int childCount = listView.getExpandableListAdapter().getChildrenCount(groupPosition);
		if (childCount != 0) {
			if (childPosition == childCount - 1) {
				state = HEADER_PUSHED_UP;
			} else if (childPosition != -1 || listView.isGroupExpanded(groupPosition)) {
				state = HEADER_VISIBLE;
			}
		}
		return state;
	}
	
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}
	
	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
	
	public View getView() {
		return view;
	}
	
	public boolean isHeaderViewVisible() {
		return viewVisible;
	}
	
	public void setHeaderViewVisible(boolean visible) {
		viewVisible = visible;
	}
	
	public void setHeaderViewWidthAndHeight() {
		viewWidth = view.getMeasuredWidth();
		viewHeight = view.getMeasuredHeight();
	}
	
}
