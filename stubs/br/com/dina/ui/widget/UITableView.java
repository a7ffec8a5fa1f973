package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.ViewItem;

/**
 * Stand-in for android-uitableview's UITableView: a vertical list of rows, inflated from the app's layouts.
 * Rows are collected with addViewItem and laid out, in the order added, by commit(); a click on a clickable
 * row tells the ClickListener that row's index in that order.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private List<ViewItem> items = new ArrayList<ViewItem>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	/** Removes the rows, both those added and those laid out. */
	public void clear() {
		items.clear();
		removeAllViews();
	}

	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			ViewItem item = items.get(i);
			View row = item.getView();
			if (item.isClickable()) {
				final int index = i;
				row.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onClick(index);
						}
					}
				});
			} else {
				row.setClickable(false);
			}
			addView(row);
		}
	}
}
