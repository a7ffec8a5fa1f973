/*
 * Expandable list with a pinned group header. The inherited headerView is measured in onMeasure,
 * placed from the first visible row on layout and scroll, drawn above the rows in dispatchDraw and
 * given first pick of touches. Subclasses must assign headerView before setAdapter, which hands
 * the adapter to it.
 */
package jalsavel.medical.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class KSBaseExpandListView extends KSBaseListView implements ExpandableListView.OnGroupClickListener{
	
	protected KSBaseExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnGroupClickListener(this);
	}
	
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The adapter must implement HeaderViewInterface, or this cast throws.
		headerView.setAdapter((HeaderViewInterface)adapter);
		super.setAdapter(adapter);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A null answer means the header did not take the event, so the list handles it. An
		// ArrayIndexOutOfBoundsException from that handling is dropped, and the event is reported
		// as handled.
		Boolean b = headerView.onTouchEvent(ev);
		boolean result = true;
		if(b!=null){
			result	= b;
		}else{
			try{
				result = super.onTouchEvent(ev);
			}catch(ArrayIndexOutOfBoundsException e){
			}
		}
		return result;
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			Long flatPos = getExpandableListPosition(firstVisibleItem);
			int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
			int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
			headerView.onLayout(groupPosition, childPosition);
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		} catch (Exception e) {
		}
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a child of the list, so it is measured here with the list's own
			// specs before its size is stored.
			measureChild(headerView.getView(), widthMeasureSpec, heightMeasureSpec);
			headerView.setHeaderViewWidthAndHeight();
		}
	}
	
	@SuppressLint("WrongCall")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		long flatposition = getExpandableListPosition(getFirstVisiblePosition());
		int groupposition = ExpandableListView.getPackedPositionGroup(flatposition);
		int childposition = ExpandableListView.getPackedPositionChild(flatposition);
		headerView.onLayout(groupposition, childposition);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the rows keeps the header on top of them.
		super.dispatchDraw(canvas);
		if (headerView.isHeaderViewVisible()) {
			drawChild(canvas, headerView.getView(), getDrawingTime());
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		headerView.onGroupClick(groupPosition);
		// Returning false lets the list expand or collapse the group as usual, while the header
		// records the toggle.
		return false;
	}
	
}
